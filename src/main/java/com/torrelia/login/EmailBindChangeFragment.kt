/*
 * Runs the second step of changing a bound email address. The old email and its code come in
 * through the fragment arguments, and EmailCodeFormView collects the new email and its
 * verification code. Requests go to EmailRebindPresenter, which reports back through the
 * EmailRebindView callbacks below. Each callback hides the loading indicator that was shown before
 * its request. The form is set up in initViews, so the callbacks reach it through safe calls while
 * it is still null.
 */
package com.torrelia.login

import android.view.View
import android.widget.ImageButton
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeFragment : BaseMvpFragment<EmailRebindPresenter.EmailRebindView, EmailRebindPresenter>(), EmailRebindPresenter.EmailRebindView {

    private var form: EmailCodeFormView? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_email_bind_change_two

    override fun initViews(view: View) {
        // Either value may be null when arguments are missing; they are checked only on submit, so
        // the code can still be requested without them.
        val oldEmail = arguments?.getString("email")
        val oldCode = arguments?.getString("code")

        val formView = EmailCodeFormView(activity, view)
        formView.setNextStepListener {
            val email = formView.getEmail()
            // An empty email is ignored silently: no loading indicator and no request.
            if (email.isNullOrEmpty()) return@setNextStepListener
            showLoading("")
            presenter.sendEmailCode(email, 2)
        }
        formView.setSubmitListener {
            val newEmail = formView.getEmail()
            if (newEmail.isNullOrEmpty()) return@setSubmitListener
            val code = formView.getCode()
            if (code.isNullOrEmpty()) return@setSubmitListener
            // The rebind needs the old email and code from the first step; if either is missing, a
            // toast is shown instead of sending a request.
            if (!oldEmail.isNullOrEmpty() && !oldCode.isNullOrEmpty()) {
                showLoading("")
                presenter.rebindEmail(oldEmail, oldCode, newEmail, code)
            } else {
                ToastHelper.showToast(requireActivity(), "params error")
            }
        }
        form = formView
        view.findViewById<ImageButton>(R.id.ib_exit)?.setOnClickListener { requireActivity().finish() }
    }

    override fun initData() {
    }

    override fun createPresenter(): EmailRebindPresenter = EmailRebindPresenter(this)

    override fun onCodeSent(email: String?, type: Int) {
        hideLoading()
        // Starts the form's countdown with 60 after a code is sent.
        form?.startCountdown(60)

    }

    override fun onCodeSendFailed(email: String?, type: Int, error: String?) {
        hideLoading()
        form?.resetCountdown()
        ToastHelper.showToast(activity, error)
    }

    override fun onRebindSuccess() {
        hideLoading()
        // The activity is null once the fragment is detached, and the cast requires the host to be
        // a BaseActivity.
        if (activity != null) {
            (activity as BaseActivity).finishWithOK()

        }
    }

    override fun onRebindError(error: String?) {
        hideLoading()
        ToastHelper.showToast(activity, error)
    }
}
