/*
 * First step of changing the bound email. It shows the current address, lets the player request a
 * code and submit it, and on success moves the host activity to step 2 with the address and code.
 * Clicks go through EmailCodeFormView to MailCodePresenter. The presenter's callbacks come back
 * here, hide the loading dialog, and then start or reset the send-button countdown, show an error
 * toast, or advance the flow.
 */
package com.torrelia.login

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

/**
 * The fragment is its own MailCodeView, so the presenter's results land on the overrides below.
 */
class EmailBindChangeVerifyFragment : BaseMvpFragment<MailCodePresenter.MailCodeView, MailCodePresenter>(), MailCodePresenter.MailCodeView {
    private var codeView: EmailCodeFormView? = null
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_email_bind_change_one
    }

    override fun createPresenter(): MailCodePresenter {
        return MailCodePresenter(this)
    }

    override fun onCodeVerified() {
        hideLoading()
        // Unchecked cast: this fragment must be hosted by EmailBindChangeActivity and still
        // attached, or this throws.
        val bindingChangeActivity = activity as EmailBindChangeActivity
        val oldInfo = SessionDataManager.buildBindInfo()
        val emailAccountName = oldInfo.emailAccountName
        // The code is read from the form again here, so the next step gets whatever the field
        // holds now, and null if the views were never built.
        bindingChangeActivity.navigate(2, emailAccountName, codeView?.getCode())
    }

    override fun initData() {

    }

    /**
     * Every presenter callback hides the loading dialog first, matching the showLoading call made
     * before each request.
     */
    override fun showError(error: String) {
        hideLoading()
        ToastHelper.showToast(activity, error)
    }

    override fun onBackPressed(): Boolean {
        // Back closes the whole host activity instead of returning to an earlier step. Returning
        // true consumes the press.
        activity?.finish()
        return true
    }

    override fun initViews(root: View) {
        // The account name is read once when the views are built, and both click handlers keep
        // that value.
        val oldInfo = SessionDataManager.buildBindInfo()
        val emailAccountName = oldInfo.emailAccountName
        // The form looks up its fields and buttons inside root, so root must hold the send-code
        // button or construction throws.
        val formView = EmailCodeFormView(activity, root)
        formView.setNextStepListener(ClickAction {
            requestCode(emailAccountName, it)
        })
        formView.setSubmitListener(ClickAction {
            submitCode(formView, emailAccountName, it)
        })
        codeView = formView
        val titleExit = root.findViewById<ImageButton>(R.id.ib_exit)
        titleExit?.setOnClickListener { v -> finishActivity(v) }
        val oldEmailView = root.findViewById<TextView>(R.id.tv_old_phone)
        oldEmailView?.text = emailAccountName
    }

    override fun onCodeSent(email: String?, accountType: Int) {
        hideLoading()
        // The 60-second lock starts only after a successful send.
        codeView?.startCountdown(60)
    }

    override fun onCodeSendFailed(email: String?, accountType: Int, error: String?) {
        hideLoading()
        // A failed send unlocks the button at once so the user can retry.
        codeView?.resetCountdown()
        ToastHelper.showToast(activity, error)
    }

    private fun finishActivity(v: View?) {
        activity?.finish()
    }

    private fun requestCode(account: String?, v: View?) {
        showLoading("")
        // Throws if the session has no email account name.
        presenter.sendEmailCode(account!!, 3)
    }

    private fun submitCode(codeView: EmailCodeFormView, account: String?, v: View?) {
        val code = codeView.getCode()
        // An empty code sends no request and shows no loading dialog.
        if (TextUtils.isEmpty(code)) {
            return
        }
        showLoading("")
        // The result comes back as onCodeVerified or showError, and both hide the loading dialog
        // shown above.
        presenter.checkMailCode(account!!, code)
    }
}
