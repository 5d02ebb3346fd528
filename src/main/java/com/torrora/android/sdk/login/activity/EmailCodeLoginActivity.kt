/*
 * Runs the email and verification code login screen. On creation it may first try a silent login
 * with the saved token, and keeps the form hidden until that attempt fails or is skipped. Clicks
 * validate the input and hand the work to EmailCodeLoginPresenter. Its LoginView callbacks close
 * the loading dialog and then either report the result to the game through SDKImpl and finish, or
 * show an error. A CountDownHelper on the send button paces code requests: it starts after a code
 * is sent, resets on failure and is cancelled on destroy.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.ClickAction
import com.torrelia.login.CountDownHelper
import com.torrelia.login.EmailInputHelper
import com.torrelia.login.LastLoginManager
import com.torrelia.login.EmailCodeLoginPresenter
import com.torrelia.login.ToastHelper

class EmailCodeLoginActivity : MvpBaseActivity<EmailCodeLoginPresenter>(), EmailCodeLoginPresenter.LoginView {

    /**
     * Hidden while the auto-login runs, and shown again when the form is needed or the third-party
     * login fails.
     */
    private var rootView: View? = null
    /**
     * Created only when the layout has et_email, and built from the content root rather than from
     * that EditText, so it stays null otherwise.
     */
    private var emailInput: EmailInputHelper? = null
    private var codeInput: EditText? = null
    private var codeClearButton: ImageView? = null
    private var loginButton: Button? = null
    private var sendCodeButton: Button? = null
    /**
     * Wraps the send button, and its click action is onSendCodeClick, so it is null whenever
     * btn_code_send is missing.
     */
    private var codeSender: CountDownHelper? = null

    private fun initViews() {
        rootView = findViewById(R.id.root_view)
        findViewById<EditText>(R.id.et_email)?.let {
            emailInput = EmailInputHelper(findViewById(android.R.id.content), this)
        }
        codeInput = findViewById(R.id.et_code)
        codeClearButton = findViewById(R.id.iv_code_clear)
        loginButton = findViewById(R.id.btn_login)
        sendCodeButton = findViewById(R.id.btn_code_send)
        sendCodeButton?.let {
            codeSender = CountDownHelper(it, ClickAction(::onSendCodeClick))
        }
        codeClearButton?.setOnClickListener(::clearCodeInput)
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only while the code field has text, and an empty field
                // hides it.
                if ("" == s?.toString()) {
                    // 隐藏清空输入按钮
                    codeClearButton?.visibility = View.GONE
                } else {
                    // 显示清空输入按钮
                    codeClearButton?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        loginButton?.setOnClickListener(::onLoginClick)
    }

    override fun createPresenter(): EmailCodeLoginPresenter = EmailCodeLoginPresenter(this)

    /**
     * State code 1 tells the game the login succeeded, and finishing closes the screen.
     */
    override fun onLoginSuccess() {
        dismissLoading()
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
            // 1: login successful
            setStateCode(1)
        })
        finish()
    }

    override fun onLoginFailed(msg: String) {
        dismissLoading()
        ToastHelper.showToast(this, msg)
    }

    /**
     * Shows no message; it reveals the hidden form so the user can log in by email after a failed
     * token login.
     */
    override fun onThirdPartyFailed(msg: String) {
        dismissLoading()
        rootView?.visibility = View.VISIBLE
    }

    /**
     * The send button label is passed to the countdown, presumably to restore it when the
     * countdown ends.
     */
    override fun onCodeSent(email: String, type: Int) {
        dismissLoading()
        ToastHelper.showToastById(this, R.string.gs_common_msg_send_code_successful)
        codeSender?.startCountDown(
            getString(R.string.gs_common_btn_send_code)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gs_act_email_code_login)
        initViews()
        // The form stays hidden until we know no auto-login will run.
        rootView?.visibility = View.GONE
        // With a saved token, the method returns before the back callback is registered and before
        // the form is shown, so this screen waits on the presenter's callbacks.
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()) {
            val info = LastLoginManager.getLastLoginInfo()
            if (!TextUtils.isEmpty(info.lastAuthToken)) {
                // 自动登录
                showLoading()
                presenter.loginWithThirdParty(info.lastAuthToken, info.lastOpenType)
                return
            }
        }
        // Pressing back reports state code 2, meaning cancelled, to the game and closes the screen
        // instead of the default back handling.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
                    // 2: login cancelled
                    setStateCode(2)
                })
                this@EmailCodeLoginActivity.finish()
            }
        })
        rootView?.visibility = View.VISIBLE
    }

    override fun onCodeFailed(email: String, type: Int, err: String) {
        dismissLoading()
        ToastHelper.showToast(this, err)
        // Resets the countdown so the user can request a code again straight away.
        codeSender?.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the screen is destroyed.
        codeSender?.cancel()
    }

    private fun onLoginClick(view: View) {
        Log.d("GSEmailCodeLogin", "setOnClickListener")
        val email = emailInput?.getEmail() ?: ""
        // An empty email stops the login without a toast here; only an empty code shows a message.
        if (email.isEmpty()) {
            Log.d("GSEmailCodeLogin", "email.isEmpty")
            return
        }
        val code = codeInput?.text.toString()
        if (code.isEmpty()) {
            ToastHelper.showToastById(this, R.string.gs_common_error_code_empty)
            Log.d("GSEmailCodeLogin", "code.isEmpty")
            return
        }
        Log.d("GSEmailCodeLogin", "emailCodeLogin")
        showLoading()
        // The loading dialog shown here is closed by onLoginSuccess or onLoginFailed.
        presenter.loginWithAccount(email, code)
    }

    private fun onSendCodeClick(view: View) {
        val email = emailInput?.getEmail() ?: ""
        // Nothing happens, and no loading dialog appears, unless EmailInputHelper returns a
        // non-empty email.
        if (email.isNotEmpty()) {
            showLoading()
            presenter.sendEmailCode(email, LOGIN_CODE)
        }
    }

    private fun clearCodeInput(v: View) {
        codeInput?.setText("")
    }

    companion object {

        /**
         * The code type passed to sendEmailCode for a login code; the presenter echoes it back as
         * type in onCodeSent and onCodeFailed.
         */
        const val LOGIN_CODE = 6

        /**
         * Exposed as a static method so Java callers can open the screen without going through
         * Companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EmailCodeLoginActivity::class.java))
        }
    }

}
