/*
 * Collects an email address for a password reset and passes it to the hosting activity's
 * ResetPasswordListener, which is captured weakly in onAttach. EmailInputHelper owns the field and
 * reports validity, and SubmitButtonEnabler copies that validity into the submit button's enabled
 * state. The logo and the text title are shown alternately based on SdkConfig's showLogo flag. The
 * field is cleared in onStart, so each start of the fragment begins with empty input.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class ResetPasswordSendCodeFragment : BaseFragment() {
    private var emailInput: EmailInputHelper? = null
    private var callbackRef: WeakReference<ResetPasswordListener>? = null

    private fun onSubmitClick(v: View?) {
        // emailInput is assigned in initViews during onCreateView, before any click can arrive. An
        // empty address is ignored.
        val account = emailInput!!.getEmail()
        if ("" == account) {
            return
        }
        val callback = callbackRef?.get()
        callback?.onEmailSubmitted(account, 4
        )
    }

    private fun onExitClick(v: View?) {
        val callback = callbackRef?.get()
        if (callback != null) {
            callback.onClose()
        }
    }

    private fun initViews(root: View) {
        val submitButton = root.findViewById<TextView>(R.id.tv_submit)
        emailInput = EmailInputHelper(root, requireActivity())
        emailInput!!.validityListener = SubmitButtonEnabler(submitButton)
        val ibExit = root.findViewById<View>(R.id.ib_exit)
        if (ibExit != null) {
            ibExit.setOnClickListener { v: View? -> onExitClick(v) }
        }
        if (submitButton != null) {
            submitButton.setOnClickListener { v: View? -> onSubmitClick(v) }
        }
        val ivLogo=root.findViewById<View>(R.id.iv_login_logo)
        val tvTitle=root.findViewById<View>(R.id.tv_title)
        // Exactly one of logo and title is visible: when showLogo is true, the logo shows and the
        // title is hidden.
        ivLogo?.visibility = if (SdkConfig.get().showLogo) View.VISIBLE else View.GONE
        tvTitle?.visibility = if (SdkConfig.get().showLogo) View.GONE else View.VISIBLE
    }

    /**
     * The back press and the exit button both go to onClose, and true is returned even when no
     * listener is attached.
     */
    override fun onBackPressed(): Boolean {
        val callback = callbackRef?.get()
        if (callback != null) {
            callback.onClose()
        }
        return true
    }

    private class SubmitButtonEnabler(submitButton: TextView?) : EmailInputHelper.ValidityListener {
        private val submitButton: TextView?
        override fun onValidityChanged(isValid: Boolean) {
            if (submitButton != null) {
                submitButton.isEnabled = isValid
            }
        }

        init {
            this.submitButton = submitButton
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            callbackRef = WeakReference<ResetPasswordListener>(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)
        initViews(root)
        return root
    }

    override fun onStart() {
        super.onStart()
        emailInput?.clearText()
    }
}
