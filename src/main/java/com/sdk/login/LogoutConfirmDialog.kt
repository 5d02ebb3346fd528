/*
 * Builds a plain Dialog on each showDialog call, so every call shows a new one. Each path reports
 * once: the buttons close it with dismiss, which is not a cancel, and the cancel listener hears
 * only a cancel, such as Back when cancelable.
 */
package com.sdk.login

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

/**
 * Asks the player to confirm a logout. Confirm reports onSuccess; the cancel button, and Back or
 * an outside touch when cancelable, report onDismissed.
 */
class LogoutConfirmDialog(
    private val activity: Activity,
    private val cancelable: Boolean,
    private val callback: Callback
) {

    interface Callback {
        fun onSuccess()
        fun onDismissed()
    }

    fun showDialog() {
        // Inflated without a parent; setContentView gives the view its place in the dialog.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.qg_base_dialog, null)
        contentView.findViewById<TextView>(R.id.dialog_txt_message)?.setText(R.string.qg_label_logout)
        val dialog = Dialog(activity, R.style.hw_activityDialog).apply {
            setContentView(contentView)
            setCancelable(cancelable)
            setOnCancelListener { callback.onDismissed() }
        }
        // The dialog closes before the callback runs.
        contentView.findViewById<Button>(R.id.dialog_left_btn)?.setOnClickListener {
            dialog.dismiss()
            callback.onSuccess()
        }
        contentView.findViewById<Button>(R.id.dialog_right_btn)?.setOnClickListener {
            dialog.dismiss()
            callback.onDismissed()
        }
        dialog.show()
    }
}
