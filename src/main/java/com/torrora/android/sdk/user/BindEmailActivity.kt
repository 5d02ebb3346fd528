/*
 * Runs the screen that binds an email address to the current account. The user first asks for a
 * code, then submits email, code and password. The EmailCodePresenter answers through the
 * EmailCodeView callbacks on this activity. Each request shows a loading indicator first, and each
 * callback dismisses it. Outcomes leave the screen two ways: an Intent result for the activity
 * that called start, and CallbackRegistry.userBindListener. That listener gets 1 with the bound
 * email account name on success, or -1 on exit.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ClickAction
import com.torrelia.login.DialogHelper
import com.torrelia.login.EmailCodePresenter
import com.torrelia.login.EmailCodeFormView
import com.gamesdk.login.MessageDialog
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.ToastHelper

class BindEmailActivity : MvpBaseActivity<EmailCodePresenter>(), EmailCodePresenter.EmailCodeView {
    private var formView: EmailCodeFormView? = null

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent: Intent = Intent(activity, BindEmailActivity::class.java)
            // Opened for a result with request code 507; onEmailBound and onExitClick both put a
            // loginType extra of "13" into the returned Intent.
            activity.startActivityForResult(intent, 507)
        }
    }

    private fun initViews() {
        // The form view is built over the whole window's decor view, so initViews must run after
        // setContentView or the form fields are not there yet.
        this.formView = EmailCodeFormView(this, this.window.decorView)
        val codeRow: View = this.findViewById(R.id.ll_code)
        // When closeBdMailVerify is set, the code row is hidden and focus moves
        // from the email field straight to the password field.
        if (SessionDataManager.getInitData().productConfig.closeBdMailVerify) {
            codeRow.visibility = View.GONE
            this.findViewById<View>(R.id.et_email).setNextFocusForwardId(R.id.et_password)
        }

        // The form view takes its click listeners wrapped in a ClickAction
        formView?.setSubmitListener(ClickAction(android.view.View.OnClickListener {
            onSubmitClick()
        }))
        formView?.setNextStepListener(ClickAction(android.view.View.OnClickListener {
            onSendCodeClick()
        }))
        this.findViewById<View>(R.id.ib_exit).setOnClickListener {
            onExitClick()
        }
    }

    private fun sendCode() {
        val email: String? = this.formView?.getEmail()
        // An empty email ends here with no message and no request, so tapping send on a blank
        // field does nothing visible.
        if (TextUtils.isEmpty(email)) return
        this.showLoading("")
        // isEmpty returned false, so email is non-null here.
        this.presenter.sendEmailCode(email!!, 2)
    }

    override fun onEmailBound() {
        this.dismissLoading()
        ToastHelper.showToast(this, this.getString(R.string.gs_user_toast_bind_success))
        val intent: Intent = Intent()
        intent.putExtra("loginType", "13")
        // bindAccountName comes from the user data and may be null, while the listener below gets
        // emailAccountName from the bind info instead.
        intent.putExtra("bindAccountName", SessionDataManager.buildUserData()?.userName)
        if (CallbackRegistry.userBindListener != null) {
            CallbackRegistry.userBindListener!!.onResult(1, SessionDataManager.buildBindInfo().emailAccountName)
        }
        this.finishWithOK(intent)
    }

    override fun createPresenter(): EmailCodePresenter {
        return EmailCodePresenter(this)
    }

    override fun onCodeFailed(error: SdkException) {
        this.dismissLoading()
        try {
            ToastHelper.showToast(this, error.errorMessage)
            // After a failed send the typed inputs are cleared; the toast and the clear share one
            // try, so an exception in either is only printed.
            if (null != this.formView) this.formView?.clearInputs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCodeSent() {
        this.dismissLoading()
        // Once the server reports the code was sent, the form's countdown starts with 60 and a
        // success dialog is shown.
        this.formView?.startCountdown(60)
        MessageDialog.create().show(this.getSupportFragmentManager(), this.getString(R.string.gs_common_msg_send_code_successful))
    }

    private fun onExitClick() {
        val data: Intent = Intent()
        data.putExtra("loginType", "13")
        // loginType is still set, so the caller can tell which screen closed.
        this.setResult(Activity.RESULT_CANCELED, data)
        if (CallbackRegistry.userBindListener != null) {
            CallbackRegistry.userBindListener!!.onResult(-1, "user cancel")
        }
        this.finish()
    }

    private fun onSendCodeClick() {
        this.sendCode()
    }

    private fun onSubmitClick() {
        val email: String? = this.formView?.getEmail()
        // Each of email, code and password must be non-empty; the first empty one stops the submit
        // silently, before any loading is shown.
        if (TextUtils.isEmpty(email)) return
        val code: String? = this.formView?.getCode()
        if (TextUtils.isEmpty(code)) return
        val pwd: String? = this.formView?.getPassword()
        if (TextUtils.isEmpty(pwd)) return
        this.showLoading(this.getString(R.string.gs_common_msg_submitting))
        this.presenter.bindEmail(email!!, code!!, pwd!!)
    }

    override fun onEmailBindFailed(error: SdkException) {
        this.dismissLoading()
        try {
            val listener: BindFailedListener? = CallbackRegistry.getBindFailedListener()
            listener?.onFailed(error.code, error.errorMessage)
            // Error 40045 gets a warning dialog with the already-bound text, while any other code
            // is shown as a toast with the server message; the BindFailedListener is told first in
            // both cases.
            if (error.code == 40045) {
                val title: String = this.getString(R.string.gs_common_title_warning)
                val message: String = this.getString(R.string.gs_user_toast_email_bound)
                DialogHelper.showMessageDialog(this, title, message, null)
            } else {
                ToastHelper.showToast(this, error.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.hw_activity_bind_email)
        this.initViews()
    }
}
