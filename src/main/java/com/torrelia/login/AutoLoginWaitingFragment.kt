/*
 * Shows a non-cancelable waiting dialog that counts down before an automatic login, letting the
 * player switch accounts while time remains. show() commits the fragment and starts a background
 * Timer whose ticks go to a main-looper Handler. Each tick lowers countdownMillis by 500 and
 * refreshes the button label; below 500 the listener's onAutoLogin gets the token and open type
 * read from the arguments. Pressing the button stops the countdown, dismisses and signs out the
 * enabled providers. showLoginSuccess swaps the spinner for a success icon and reports onSuccess
 * 500 ms later, while onDismiss reports onCancel if more than 500 ms remained.
 */
package com.torrelia.login

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class AutoLoginWaitingFragment : DialogFragment() {

    private var userName: String? = null
    private var accountText: TextView? = null
    private var stateText: TextView? = null
    private var cancelButton: TextView? = null
    private var progressBar: ProgressBar? = null
    private var successIcon: ImageView? = null

    private var lastToken: String? = null
    private var lastOpenType: String? = null

    /**
     * Drops 500 per tick from 3000. The first tick comes 1000 ms after show and then every 500 ms,
     * so the sixth tick, about 3500 ms after show, reaches 0 and starts auto login.
     */
    private var countdownMillis: Int = 3000
    private var countdownTimer: Timer? = null
    /**
     * Bound to the main looper so Timer-thread ticks touch views only on the UI thread.
     */
    private val countdownHandler = CountdownHandler(Looper.getMainLooper())
    /**
     * Held weakly and never written to the arguments, so a collected listener or a fragment
     * rebuilt by the system gets no callbacks.
     */
    private var listenerRef: WeakReference<AutoLoginListener>? = null

    /**
     * Signs out of the providers enabled in InitData, so the player can pick another account. The
     * callbacks just log.
     */
    private fun signOutSocialLogins() {
        if (InitData.showGoogleLogin) {
            GoogleLoginManager.signOut(requireActivity(), null)
        }
        if (InitData.showFBLogin) {
            FacebookManager().apply {
                setCallback(FacebookLogoutCallback())
                logout()
            }
        }
        if (InitData.showNaverLogin) {
            NaverLoginHelper().apply {
                setCallback(NaverLogoutCallback())
                logout(SDKImpl.getInstance().getActivity())
            }
        }
        if (InitData.showTwitterLogin) {
            TwitterLoginHelper().apply {
                setCallback(TwitterLogoutCallback())
                logout()
            }
        }
        if (InitData.showLineLogin) {
            LineLoginHelper().apply {
                setCallback(LineLogoutCallback())
                logout()
            }
        }
    }

    /**
     * Dismissal runs first. If countdownMillis is already 500 or less, onDismiss skips onCancel
     * and the listener sees only onSuccess.
     */
    private fun dismissAndNotifyListener() {
        dismissAllowingStateLoss()
        listenerRef?.get()?.onSuccess()
    }

    private fun buildCountdownText(fullText: String, countdown: String): SpannableStringBuilder {
        // Takes the first match. For a full text "<label> 2s" and countdown "2s", the span covers
        // the last two characters; with no match the text is returned unstyled.
        val startIndex = fullText.indexOf(countdown)
        if (startIndex < 0) {
            return SpannableStringBuilder(fullText)
        }
        val endIndex = startIndex + countdown.length
        return SpannableStringBuilder(fullText)
            .apply { clearSpans() }
            .apply {
                // Writes back identical text, so the content is unchanged and only the span is
                // added over the countdown.
                replace(startIndex, endIndex, countdown)
                setSpan(SwitchAccountSpan(), startIndex, startIndex + countdown.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }

    private fun bindViews(view: View) {
        accountText = view.findViewById(R.id.qg_txt_auto_account)
        stateText = view.findViewById(R.id.qg_txt_auto_login_state)
        cancelButton = view.findViewById(R.id.qg_btn_login_cancel_auto)
        progressBar = view.findViewById(R.id.qg_prog_login)
        successIcon = view.findViewById(R.id.qg_img_login_success_state)

        // Names over 15 characters keep their first 15 plus "...", so a 20-character name shows 18
        // characters; a null name hides the account view.
        val displayName = if (userName != null) {
            if (userName!!.length > 15) "${userName!!.substring(0, 15)}..." else userName
        } else null

        if (displayName != null) {
            accountText?.text = displayName
        } else {
            accountText?.visibility = View.GONE
        }

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches can't close the dialog; only the button, the countdown
        // or code can.
        isCancelable = false

        // With 3000 ms the suffix is "3s". The same suffix is passed so buildCountdownText can
        // find and color it.
        val initialText = "${SDKImpl.getInstance().getContext().getString(R.string.gs_autoLogin_btn_switch_account)} ${countdownMillis / 1000}s"
        cancelButton?.text = buildCountdownText(initialText, "${countdownMillis / 1000}s")
        cancelButton?.setOnClickListener {
            onCancelClicked(it)
        }
    }

    private fun onCancelClicked(v: View) {
        countdownTimer?.cancel()
        countdownTimer = null
        // Clears ticks already queued, so a late tick can't run auto login after the user chose to
        // switch.
        countdownHandler.removeMessages(1)
        // The button is clickable only while countdownMillis is at least 1000, so this dismissal
        // always reports onCancel through onDismiss.
        dismissAllowingStateLoss()
        signOutSocialLogins()
    }

    fun showLoginSuccess() {
        var username = SessionDataManager.getUserData()?.username ?: ""

        // The guest label replaces the stored username only while the fragment is attached.
        if (SessionDataManager.getUserData()?.isGuest == true && isAdded) {
            username = SDKImpl.getInstance().getContext().getString(R.string.gs_login_msg_guest_username)
        }

        if (username.length > 15) {
            username = "${username.substring(0, 15)}..."
        }

        accountText?.text = username
        stateText?.text = SDKImpl.getInstance().getContext().getString(R.string.gs_login_msg_success)
        progressBar?.visibility = View.GONE
        successIcon?.visibility = View.VISIBLE

        // Without an activity nothing is posted, so the dialog stays and onSuccess is never sent.
        activity?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                dismissAndNotifyListener()
            }, 500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, theme)
        arguments?.let {
            // Keys must match those written in newInstance.
            userName = it.getString("user_name")
            lastToken = it.getString("last_token")
            lastOpenType = it.getString("last_openType")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.qg_view_waitting_auto, container, false).also {
            bindViews(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        countdownTimer?.cancel()
        countdownTimer = null
        // Above 500 the countdown hadn't finished, so the dismissal counts as a cancel; at 500 or
        // 0, auto login has begun or is about to.
        if (countdownMillis > 500) {
            listenerRef?.get()?.onCancel()
        }
        super.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always closes the dialog, and with more than 500 ms left this reports
        // onCancel.
        dismissAllowingStateLoss()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        transaction.add(this, tag)
        val ret = transaction.commitAllowingStateLoss()
        // A daemon timer, created only after the commit, so the countdown starts with show() and
        // not with onCreate.
        countdownTimer = Timer(true)
        countdownTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                countdownHandler.sendEmptyMessage(1)
            }
        }, 1000, 500)
        return ret
    }

    private inner class CountdownHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            countdownMillis -= 500
            // Reached at 500, the fifth tick, which locks the button one tick before it is hidden.
            if (countdownMillis < 1000) {
                cancelButton?.isClickable = false
            }
            when {
                // At 0 the timer stops, the button disappears and the stored token and open type
                // go to the listener.
                countdownMillis < 500 -> {
                    countdownTimer?.cancel()
                    countdownTimer = null
                    cancelButton?.visibility = View.GONE
                    dialog?.setCancelable(false)
                    listenerRef?.get()?.onAutoLogin(lastToken, lastOpenType)
                }
                isAdded && dialog?.isShowing == true -> {
                    // Integer division: 2500 and 2000 show "2s", 1500 and 1000 show "1s", and at
                    // 500 the result is 0, so "1s" stays on the button.
                    if (countdownMillis / 1000 != 0) {
                        val newText = "${SDKImpl.getInstance().getContext().getString(R.string.gs_autoLogin_btn_switch_account)} ${countdownMillis / 1000}s"
                        cancelButton?.text = buildCountdownText(newText, "${countdownMillis / 1000}s")
                    }
                }
            }
        }
    }

    /**
     * onClick does nothing, so the span only recolors the countdown text.
     */
    private class SwitchAccountSpan : ClickableSpan() {
        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(SDKImpl.getInstance().getContext(), R.color.sdk_auto_login_countdown_tv)
        }
    }

    /**
     * 自动登录等待回调接口
     */
    interface AutoLoginListener {
        fun onAutoLogin(lastToken: String?, lastOpenType: String?)
        fun onSuccess()
        fun onCancel()
    }

    class FacebookLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSAutoLoginWaitingFra", "Facebook logout")
        }
    }

    class TwitterLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra", "twitter logout")
        }
    }

    class LineLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra", "line logout")
        }
    }

    class NaverLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra", "naver logout")
        }
    }
    companion object Factory {

        /**
         * 创建自动登录等待 Fragment
         *
         * @param userName 显示的用户名
         * @param userToken 用户令牌（用于自动登录）
         * @param openType 平台类型
         * @param listener 自动登录回调
         */
        @JvmStatic
        fun newInstance(
            userName: String,
            userToken: String,
            openType: String?,
            listener: AutoLoginListener
        ): AutoLoginWaitingFragment {
            return AutoLoginWaitingFragment().apply {
                arguments = Bundle().apply {
                    putString("user_name", userName)
                    putString("last_token", userToken)
                    putString("last_openType", openType)
                }
                // Set on the new instance after its arguments, before the caller shows it.
                listenerRef = WeakReference(listener)
            }
        }
    }
}
