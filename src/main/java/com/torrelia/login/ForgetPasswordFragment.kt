/*
 * Drives a reset-password screen where the user enters a verification code and a new password,
 * then hands the token, code and password to a ResetPasswordListener taken from the host context.
 * onCreateView calls bindViews before bindListeners, because the listeners read the view fields
 * that bindViews fills in. The submit button turns active only while both fields hold at least 6
 * characters. On submit, both inputs are validated again and errors are shown as toasts and red
 * input boxes. The resend countdown starts when the view is built and restarts on a
 * "send_code.success" event. It is reset on failure or onStop and cancelled in onDestroy.
 */
package com.torrelia.login

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.gamesdk.login.InputFilterFactory
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.TrackEvent
import java.lang.ref.WeakReference

class ForgetPasswordFragment : BaseFragment() {
    private var codeClearIcon: ImageView?=null
    private var codeContainer: LinearLayout?=null
    private var codeInput: EditText?=null
    /**
     * This is set only in onAttach, and only when the context implements ResetPasswordListener.
     * Otherwise resend, submit and back do nothing.
     */
    private var listenerRef: WeakReference<ResetPasswordListener>?=null
    private var passwordContainer: LinearLayout?=null
    private var passwordEyeIcon: ImageView?=null
    private var passwordInput: EditText?=null
    private var resendButton: CountDownHelper?=null
    private var resendText: TextView?=null
    private var submitButton: TextView?=null
    /**
     * The token stays an empty string until setToken is called, and that empty value is what gets
     * sent on resend or submit.
     */
    private var token: String=""

    private fun bindListeners() {
        // Assigning filters replaces any filters set by the layout. LengthFilter(20) caps the
        // password at 20 characters.
        this.passwordInput?.filters =
            arrayOf(InputFilterFactory.createFilter(), InputFilter.LengthFilter(20))
        this.codeInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if ("" != codeInput?.text.toString()) {
                    codeClearIcon?.visibility = View.VISIBLE
                } else {
                    codeClearIcon?.visibility = View.GONE
                }
                // When passwordInput is missing, the length counts as 0, so submit stays disabled.
                val passwordLen = passwordInput?.text?.length ?: 0
                // This watcher enables submit once both fields hold at least 6 characters, the
                // same rule as the password watcher below.
                if (passwordLen >= 6 && s.length >= 6) {
                    submitButton?.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector)
                    submitButton?.isClickable = true
                    return
                }
                submitButton?.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable)
                submitButton?.isClickable = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        this.codeClearIcon?.setOnClickListener(View.OnClickListener {
            codeInput?.setText("")
        })
        this.passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if ("" != passwordInput?.text.toString()) {
                    passwordEyeIcon?.visibility = View.VISIBLE
                } else {
                    passwordEyeIcon?.visibility = View.GONE
                }
                if (submitButton != null) {
                    val codeLen = codeInput?.text?.length ?: 0
                    // Both fields need at least 6 characters, whichever changed last.
                    if (codeLen >= 6 && s.length >= 6) {
                        submitButton?.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector)
                        submitButton?.isClickable = true
                        return
                    }
                    submitButton?.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable)
                    submitButton?.isClickable = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        this.passwordEyeIcon?.setOnClickListener(View.OnClickListener {
            // The layout's initial method is not the HideReturns singleton, so the first tap
            // reveals the password. The identity check works because getInstance returns a shared
            // instance.
            if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Changing the transformation method moves the cursor, so the selection is put
                // back at the end of the text.
                passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
                return@OnClickListener
            }
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
            passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        })
    }

    private fun bindViews(view: View) {
        this.codeContainer = view.findViewById(R.id.ll_code)
        this.codeInput = view.findViewById(R.id.et_code)
        this.codeClearIcon = view.findViewById(R.id.iv_code_clear)
        this.passwordContainer = view.findViewById(R.id.ll_password)
        this.passwordInput = view.findViewById(R.id.et_password)
        this.passwordInput?.typeface = Typeface.DEFAULT
        this.passwordEyeIcon = view.findViewById(R.id.iv_password_eye)
        this.submitButton = view.findViewById(R.id.tv_submit)
        val resendView: TextView? = view.findViewById(R.id.tv_code_resend)
        if (resendView != null) {
            // Taps on the resend view reach onResendClick only through this helper. Without a
            // tv_code_resend view there is no countdown and no resend.
            this.resendButton = CountDownHelper(resendView, ClickAction { view -> onResendClick(view) })
        }
        this.resendText = resendView
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener(View.OnClickListener { view ->
            onBackClick(view)
        })
        // setOnClickListener makes the view clickable, so submit accepts taps until a watcher
        // first disables it. onSubmitClick still validates both inputs.
        this.submitButton?.setOnClickListener { view ->
            onSubmitClick(view)
        }
        val resendButton = this.resendButton
        if (resendButton != null) {
            val countDownText =
                SDKImpl.getInstance().getContext().getString(R.string.gs_common_btn_resend_code)
            // This runs on every onCreateView, so the resend button starts out counting down each
            // time the view is built.
            resendButton.startCountDown(countDownText)
        }
        val logoView = view.findViewById<View>(R.id.iv_login_logo)
        val titleView = view.findViewById<View>(R.id.tv_title)
        // The logo and the title are shown one at a time: the logo when showLogo is set, otherwise
        // the title.
        if (SdkConfig.getInstance().showLogo) {
            logoView?.visibility = View.VISIBLE
            titleView?.visibility = View.GONE
            return
        }
        logoView?.visibility = View.GONE
        titleView?.visibility = View.VISIBLE
    }

    private fun onResendClick(view: View) {
        // The token is passed as-is, so it is an empty string if setToken was never called.
        listenerRef?.get()?.onResendCode(token, 4)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onSubmitClick(view: View) {
        // The code is checked before the password, and both checks always run. With code "" and
        // password "abc", the user gets the code-empty toast, then the password-invalid toast, and
        // both boxes turn red. The listener is not called.
        val code = getCode()
        val password = this.password
        if ("" != password && "" != code) {
            listenerRef?.get()?.onResetPassword(token, code, password)
        }
    }

    /**
     * Reading this property has side effects: it validates the input, may show a toast and
     * restyles the box. It yields "" when the password is invalid.
     */
    val password: String
        get() = if (validatePassword()) this.passwordInput?.text.toString() else ""

    fun setToken(token: String) {
        this.token = token
    }

    /**
     * Returns the code only if InputValidator accepts it. Otherwise it shows an empty or invalid
     * toast, marks the box red and returns "".
     */
    fun getCode(): String {
        val code = codeInput?.text.toString()
        if (InputValidator.isValidCode(code)) {
            codeContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            return code
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.gs_common_error_code_empty))
        } else {
            showToast(getString(R.string.gs_common_error_code_invalid))
        }
        codeContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        return ""
    }

    private fun validatePassword(): Boolean {
        val password = this.passwordInput?.text.toString()
        return if (InputValidator.isValidPassword(password)) {
            this.passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            true
        } else {
            if (TextUtils.isEmpty(password)) {
                showToast(getString(R.string.gs_common_error_password_empty))
            } else {
                showToast(getString(R.string.gs_common_error_password_invalid))
            }
            this.passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
            false
        }
    }

    fun showToast(text: String) {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        ToastHelper.showToast(requireActivity(), text)
    }

    override fun onBackPressed(): Boolean {
        listenerRef?.get()?.onCancel()
        // Always returns true, marking the back press as handled whether or not a listener exists.
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View
    {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(view)
        // The listeners are bound after the views, so the watchers can find the fields they
        // update.
        bindListeners()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        resendButton?.cancel()
    }

    /**
     * Runs on the main thread, so the resend view can be updated directly. Event types other than
     * the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(event: ActionEvent) {
        when (event.type) {
            "send_code.success" -> {
                val resendButton = this.resendButton
                if (resendButton != null) {
                    val countDownText =
                        SDKImpl.getInstance().getContext().getString(R.string.gs_common_btn_resend_code)
                    resendButton.startCountDown(countDownText)
                }
            }

            "send_code.failed" -> {
                // After a failed send, the countdown stops and the button shows the resend text
                // again.
                this.resendButton?.reset(getString(R.string.gs_common_btn_resend_code))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen-shown event is tracked on every resume, not only the first.
        EventTracker.track(TrackEvent("sdk_show_forget_pwd_view", null))
    }

    override fun onStart() {
        super.onStart()
        // Clearing the fields fires both text watchers, which hide the clear and eye icons and
        // disable submit.
        this.codeInput?.setText("")
        this.passwordInput?.setText("")
    }

    override fun onStop() {
        super.onStop()
        // The countdown is not restarted in onStart, so after the screen comes back, resend is
        // available right away.
        resendButton?.reset(getString(R.string.gs_common_btn_resend_code))
    }
}
