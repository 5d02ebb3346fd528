package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R as ResourceIds
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ClickAction
import com.torrelia.login.DialogHelper
import com.torrelia.login.EmailCodePresenter
import com.torrelia.login.LoginFormView2
import com.gamesdk.login.MessageDialog
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.ToastHelper

/**
 * Email binding screen. It returns RESULT_OK with loginType "13" and the bound user name on
 * success, and RESULT_CANCELED with the same loginType on exit.
 */
class BindEmailActivity : MvpBaseActivity<EmailCodePresenter>(), EmailCodePresenter.EmailCodeView {
    private var formView: LoginFormView2? = null

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val r: Intent = Intent(activity, BindEmailActivity::class.java)
            // 507 is the request code the calling activity receives in onActivityResult.
            activity.startActivityForResult(r, 507)
        }
    }

    private fun initViews() {
        this.formView = LoginFormView2(this, this.window.decorView)
        val btnGetCode: android.view.View = this.findViewById(ResourceIds.id.ll_code) as android.view.View
        // When closeBdMailVerify is set, the code row is hidden (8 is View.GONE) and focus moves
        // from the email field straight to the password field.
        if (SessionDataManager.getInitData().productConfig.closeBdMailVerify) {
            btnGetCode.visibility = 8
            this.findViewById<View>(ResourceIds.id.et_email).setNextFocusForwardId(ResourceIds.id.et_password)
        }

        // The form view takes its click listeners wrapped in a ClickAction
        formView?.setSubmitListener(ClickAction(android.view.View.OnClickListener {
            onSubmitClick()
        }))
        formView?.setNextStepListener(ClickAction(android.view.View.OnClickListener {
            onSendCodeClick()
        }))
        this.findViewById<View>(ResourceIds.id.ib_exit).setOnClickListener {
            onExitClick()
        }
    }

    private fun sendCode() {
        val v: String? = this.formView?.getEmail()
        // An empty email sends no request and shows no loading.
        if (TextUtils.isEmpty(v)) return
        this.showLoading("")
        // isEmpty returned false, so v is non-null here.
        this.presenter.sendEmailCode(v!!, 2)
    }

    override fun onEmailBound() {
        this.dismissLoading()
        ToastHelper.showToast(this, this.getString(ResourceIds.string.gs_user_toast_bind_success))
        val intent: Intent = Intent()
        intent.putExtra("loginType", "13")
        // userName may be null if no user data is held. The extra is then null.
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
            // Inputs are cleared after a failure, so the user types everything again.
            if (null != this.formView) this.formView?.clearInputs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCodeSent() {
        this.dismissLoading()
        // The 60-second countdown starts before the confirmation dialog is shown.
        this.formView?.startCountdown(60)
        val message: MessageDialog = MessageDialog.create()
        val messageFragment: FragmentManager = this.getSupportFragmentManager()
        message.show(messageFragment, this.getString(ResourceIds.string.gs_common_msg_send_code_successful))
    }

    private fun onExitClick() {
        val data: Intent = Intent()
        data.putExtra("loginType", "13")
        // 0 is RESULT_CANCELED. loginType is still set, so the caller can tell which screen
        // closed.
        this.setResult(0, data)
        if (CallbackRegistry.userBindListener != null) {
            CallbackRegistry.userBindListener!!.onResult(-1, "user cancel")
        }
        this.finish()
    }

    private fun onSendCodeClick() {
        this.sendCode()
    }

    private fun onSubmitClick() {
        val v: String? = this.formView?.getEmail()
        // Email, code and password must all be non-empty. The first empty one stops the submit
        // with no message.
        if (TextUtils.isEmpty(v)) return
        val code: String? = this.formView?.getCode()
        if (TextUtils.isEmpty(code)) return
        val pwd: String? = this.formView?.getPassword()
        if (TextUtils.isEmpty(pwd)) return
        this.showLoading(this.getString(ResourceIds.string.gs_common_msg_submitting))
        val presenter: EmailCodePresenter = this.presenter
        presenter.bindEmail(v!!, code!!, pwd!!)
    }

    override fun onEmailBindFailed(error: SdkException) {
        this.dismissLoading()
        try {
            val listener: BindFailedListener? = CallbackRegistry.getBindFailedListener()
            // The global bind-failure listener hears every error code before any UI is shown.
            listener?.onFailed(error.code, error.errorMessage)
            // Error 40045 gets a warning dialog with the email-bound text instead of a toast.
            if (error.code == 40045) {
                val title: String = this.getString(ResourceIds.string.gs_common_title_warning)
                val message: String = this.getString(ResourceIds.string.gs_user_toast_email_bound)
                DialogHelper.showMessageDialog(this as Context, title, message, null as View.OnClickListener?)
            } else {
                ToastHelper.showToast(this, error.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, which looks up views by id.
        this.setContentView(ResourceIds.layout.hw_activity_bind_email)
        this.initViews()
    }
}
