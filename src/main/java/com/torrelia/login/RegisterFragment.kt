/*
 * Shows the email registration screen and forwards its actions to the host activity, which must
 * implement RegisterActionListener to receive them. Product settings in
 * SessionDataManager.initData decide whether the email code row and referral row appear, and it
 * must be set before the view is created because it is read with !!. Config flags can hide the
 * agreement box. Sending a code goes through the listener. The countdown starts or resets when an
 * ActionEvent with a send_code status reaches the main thread. Submit checks agreement and the
 * required fields before calling onRegister.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.TrackEvent
import java.lang.ref.WeakReference

class RegisterFragment : BaseFragment() {

    private lateinit var parentView: View
    /**
     * Held weakly; it stays null when the host is not a RegisterActionListener, and then sends and
     * submits are dropped silently.
     */
    private var listenerRef: WeakReference<RegisterActionListener>? = null
    private var agreeCheckBox: CheckBox? = null
    private var referralCodeInput: EditText? = null
    private var referralCodeLayout: LinearLayout? = null
    private var registerForm: EmailCodeFormView? = null
    private var agreed = false
    /**
     * True at first so the form is cleared once on start; setShouldAutoStart(true) makes the next
     * onStart clear it again.
     */
    private var shouldAutoStart = true

    fun setShouldAutoStart(auto: Boolean) { shouldAutoStart = auto }

    companion object {
        fun newInstance() = RegisterFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterActionListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountApi.loadAgreement()
        initViews()
        bindListeners()
        return parentView
    }

    private fun initViews() {
        agreeCheckBox = parentView.findViewById(R.id.cb_agree)
        referralCodeInput = parentView.findViewById(R.id.et_referral_code)
        referralCodeLayout = parentView.findViewById(R.id.ll_referral_code)
        val agreementTv = parentView.findViewById<TextView>(R.id.tv_user_agreement)
        val codeLayout = parentView.findViewById<LinearLayout>(R.id.ll_code)

        codeLayout?.visibility = if (SessionDataManager.initData!!.productConfig.regMailVerify) View.VISIBLE else View.GONE

        // The stored agreement choice seeds the checkbox, so an earlier acceptance carries over.
        agreed = ActivityHelper.isAgreed(requireContext())
        agreeCheckBox?.isChecked = agreed

        // When any of these flags hides the agreement UI, the box is forced checked so the
        // agreement check in onSubmit passes.
        if (SDKImpl.getInstance().getConfig().showServicesAndPrivacyPolicy() || SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy() || SdkConfig.instance().agreementDisabled) {
            agreeCheckBox?.visibility = View.GONE
            agreementTv?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        } else {
            AgreementHelper.bindClauseText(requireActivity(), agreementTv)
        }

        registerForm = EmailCodeFormView(requireActivity(), parentView).apply {
            setNextStepListener { v -> onSendCode(v) }
            setSubmitListener { v -> onSubmit(v) }
        }

        if (SessionDataManager.initData?.productConfig?.regInvite?.isOpen == true) {
            referralCodeLayout?.visibility = View.VISIBLE
        } else {
            referralCodeLayout?.visibility = View.GONE
        }

        val ivLogo = parentView.findViewById<View>(R.id.iv_login_logo)
        val tvTitle = parentView.findViewById<View>(R.id.tv_title)
        val showLogo = SdkConfig.instance().showLogo
        ivLogo?.visibility = if (showLogo) View.VISIBLE else View.GONE
        tvTitle?.visibility = if (showLogo) View.GONE else View.VISIBLE
    }

    private fun onExitClick(v: View) { requireActivity().onBackPressed() }

    private fun onAgreeChanged(btn: CompoundButton, check: Boolean) {
        // Only a real change is written to ActivityHelper.
        if (agreed != check) {
            agreed = check
            ActivityHelper.setAgreed(requireContext(), check)
        }
    }

    private fun onSendCode(v: View) {
        // Blank emails send nothing; the code is requested with type 1.
        registerForm?.getEmail()?.takeIf { it.isNotBlank() }?.let { email ->
            listenerRef?.get()?.sendEmailCode(email, 1)
        }
    }

    private fun onSubmit(v: View) {
        // Agreement is checked first, so the toast appears even when the fields are empty.
        if (agreeCheckBox?.isChecked != true) {
            ToastHelper.showToast(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return
        }

        val email = registerForm?.getEmail().orEmpty()
        if (email.isEmpty()) return

        val pwd = registerForm?.getPassword().orEmpty()
        if (pwd.isEmpty()) return

        // Stays null when mail verification is off. When it is on, an empty code ends the submit
        // with no message, as an empty email or password does.
        var codeEmail: String? = null
        if (SessionDataManager.initData!!.productConfig.regMailVerify) {
            codeEmail = registerForm?.getCode().orEmpty().takeIf { it.isNotEmpty() } ?: return
        }

        // A referral code is sent only while invites are open; otherwise an empty string is sent.
        val inviteCode = if (SessionDataManager.initData?.productConfig?.regInvite?.isOpen == true) referralCodeInput?.text.toString() else ""
        listenerRef?.get()?.onRegister(email, pwd, codeEmail, inviteCode)
    }

    private fun bindListeners() {
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { v -> onExitClick(v) }
        // The listener is bound after initViews, so forcing the box checked there does not save
        // agreement.
        agreeCheckBox?.setOnCheckedChangeListener { btn, check -> onAgreeChanged(btn, check) }
    }

    override fun onResume() {
        super.onResume()
        // Logs the view event on every resume, not only the first display.
        EventTracker.track(TrackEvent("sdk_show_register_view", null))
    }

    override fun onStart() {
        super.onStart()
        if (shouldAutoStart) {
            registerForm?.clearInputs()
            shouldAutoStart = false
        }
    }

    /**
     * A successful send starts a 60-unit countdown on the form, and a failed send resets it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: ActionEvent) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: " + event.status)
        when (event.status) {
            "send_code.success" -> registerForm?.startCountdown(60)
            "send_code.failed" -> registerForm?.resetCountdown()
        }
    }
}
