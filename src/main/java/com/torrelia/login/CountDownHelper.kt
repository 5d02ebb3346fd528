/*
 * Turns a TextView into a button with a cooldown: startCountDown disables it and shows the
 * remaining seconds, such as "60s", and when the timer finishes it re-enables the button and shows
 * endText. The button is held through a WeakReference, and reset and startCountDown return early
 * once it has been cleared.
 */
package com.torrelia.login

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

class CountDownHelper constructor(button: TextView, listener: View.OnClickListener) {
    private val buttonRef: WeakReference<TextView?>
    private var secondsLeft: Int

    init {
        buttonRef = WeakReference<TextView?>(button)
        secondsLeft = 0
        button.setOnClickListener(ClickAction { v: View? -> listener.onClick(button) })
    }

    private var timer: CountDownTimer? = null
    fun cancel() {
        if (timer != null) timer!!.cancel()
    }

    fun reset(endText: String? = null) {
        val button = buttonRef.get() ?: return
        cancel()
        secondsLeft = 0
        button.isEnabled = true
        if (endText != null) button.text = endText
    }

    fun startCountDown(endText: String, seconds: Int = 60) {
        val button = buttonRef.get() ?: return
        secondsLeft = seconds
        button.isEnabled = false
        button.text = secondsLeft.toString() + "s"
        // Cancels any running timer before replacing it, so two timers never write to the same
        // button at once.
        cancel()
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onFinish() {
                secondsLeft = 0
                button.isEnabled = true
                button.text = endText
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, so 58990 ms left shows "58s".
                secondsLeft = (millisUntilFinished / 1000).toInt()
                button.text = secondsLeft.toString() + "s"
            }
        }
        timer!!.start()
    }
}
