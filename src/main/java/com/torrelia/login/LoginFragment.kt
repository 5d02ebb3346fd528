/*
 * Presents the login screen with one button per provider, each shown only when its InitData flag
 * is set, plus an optional customer-service icon, a logo or a title, and a terms-agreement
 * checkbox. Every provider click first passes checkAgreed, then either starts a provider helper
 * with the shared loginListener or hands off to loadingDialog. Helper results arrive in
 * loginListener, which fires the LoadingDialog trace hooks and then forwards to loadingDialog.
 * Activity results are routed to the helpers of the enabled providers, and the helpers are created
 * lazily.
 */
package com.torrelia.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData

class LoginFragment : LoadingFragment() {

    private var lineButton: LinearLayout? = null
    private var facebookButton: LinearLayout? = null
    private var googleButton: LinearLayout? = null
    private var appleButton: LinearLayout? = null
    private var emailButton: LinearLayout? = null
    private var twitterButton: LinearLayout? = null
    private var guestButton: LinearLayout? = null
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var clauseText: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    /**
     * Each helper is built on first use, whether that is a click or an incoming activity result.
     * The Twitter and Line ones call requireActivity, so first access must happen while the
     * fragment is attached.
     */
    private val facebookHelper: FacebookManager by lazy { createFacebookHelper() }
    private val twitterHelper: TwitterLoginHelper by lazy { createTwitterHelper() }
    private val lineHelper: LineLoginHelper by lazy { createLineHelper() }

    /**
     * Shared by every provider helper. An openType of "8" also fires the Google hooks and "6" the
     * Facebook hooks on LoadingDialog; any other value is only forwarded to loadingDialog, which
     * is skipped when null.
     */
    private val loginListener = object : LoginCallback() {
        override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            if (openType == "8") {
                LoadingDialog.onGoogleSuccess()
            } else if (openType == "6") {
                LoadingDialog.onFacebookSuccess()
            }
            loadingDialog?.onSuccess(uid, userName, accessToken, appToken, openType)
        }

        override fun onCancel(openType: String) {
            if (openType == "8") {
                LoadingDialog.onGoogleCancel()
            } else if (openType == "6") {
                LoadingDialog.onFacebookCancel()
            }
            loadingDialog?.onCancel()
        }

        override fun onError(openType: String, message: String) {
            if (openType == "8") {
                LoadingDialog.onGoogleError(message)
            } else if (openType == "6") {
                LoadingDialog.onFacebookError(message)
            }
            loadingDialog?.onError(message)
        }
    }

    /**
     * The back press is traced before loadingDialog is told. This always returns false.
     */
    override fun onBackPressed(): Boolean {
        LoadingDialog.onBackPressed()
        loadingDialog?.onBackPressed()
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every enabled provider receives the same result whatever the requestCode. The flag
        // checks also keep a disabled provider's lazy helper from being created here.
        if (InitData.showFBLogin) {
            facebookHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginManager.handleActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterHelper.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The static LoadingDialog hook runs once per fragment creation, before any view exists.
        LoadingDialog.onCreated()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("LoginFragmentV2", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_login_v2, container, false)
        // bindViews must run first, since bindClicks and setupAgreement act on the fields it
        // fills. A missing view leaves its field null, and the null-checked calls on it then do
        // nothing.
        bindViews(view)
        bindClicks()
        setupAgreement()
        return view
    }

    private fun bindViews(view: View) {
        lineButton = view.findViewById(R.id.ll_line)
        facebookButton = view.findViewById(R.id.ll_facebook)
        googleButton = view.findViewById(R.id.ll_google)
        appleButton = view.findViewById(R.id.ll_apple)
        emailButton = view.findViewById(R.id.ll_email)
        twitterButton = view.findViewById(R.id.ll_twitter)
        guestButton = view.findViewById(R.id.ll_guest)
        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        // The customer-service icon is looked up anew for each use. When the "Login_CS" config
        // flag is off, it is removed from the layout and gets no click handler.
        if (ConfigReader.getBoolean(context, "Login_CS")) {
            view.findViewById<View>(R.id.iv_cs)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.iv_cs)?.setOnClickListener { v -> onCustomerServiceClick(v) }
        } else {
            view.findViewById<View>(R.id.iv_cs)?.visibility = View.GONE
        }

        // Hidden buttons use GONE, so the remaining ones close up. bindClicks still attaches their
        // handlers, but those cannot be reached.
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        googleButton?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        emailButton?.visibility = if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE

        // Exactly one of logo and title is visible: the login_logo drawable when isLogoShown is
        // true, otherwise the title text.
        if (!SdkConfig.instance.isLogoShown) {
            logoImage?.visibility = View.GONE
            titleText?.visibility = View.VISIBLE
        } else {
            logoImage?.visibility = View.VISIBLE
            logoImage?.setImageResource(R.drawable.login_logo)
            titleText?.visibility = View.GONE
        }
    }

    private fun bindClicks() {
        lineButton?.setOnClickListener { v -> onLineClick(v) }
        facebookButton?.setOnClickListener { v -> onFacebookClick(v) }
        googleButton?.setOnClickListener { v -> onGoogleClick(v) }
        appleButton?.setOnClickListener { v -> onAppleClick(v) }
        emailButton?.setOnClickListener { v -> onEmailClick(v) }
        twitterButton?.setOnClickListener { v -> onTwitterClick(v) }
        guestButton?.setOnClickListener { v -> onGuestClick(v) }
    }

    private fun setupAgreement() {
        AccountApi.loadAgreement()
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementHelper.bindClauseText(requireActivity(), clauseText)
            // The choice stored by ActivityHelper restores the box, so a user who agreed once
            // starts out checked.
            agreeCheckBox?.isChecked = ActivityHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // With the agreement hidden the box is forced on, so checkAgreed never blocks a login.
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached only after the initial isChecked assignments, so restoring or
        // forcing the state does not write back through setAgreed.
        agreeCheckBoxListener()
    }

    private fun agreeCheckBoxListener() {
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeChanged(buttonView, isChecked)
        }
    }

    private fun createTwitterHelper(): TwitterLoginHelper {
        val helper = TwitterLoginHelper()
        helper.init(requireActivity(), loginListener)
        return helper
    }

    private fun createLineHelper(): LineLoginHelper {
        val helper = LineLoginHelper()
        helper.init(requireActivity(), loginListener)
        return helper
    }

    private fun createFacebookHelper(): FacebookManager {
        val helper = FacebookManager()
        helper.init(loginListener)
        return helper
    }

    // Returns true (and shows a hint) when the agreement box is present but unchecked
    private fun checkAgreed(): Boolean {
        // A null box does not compare equal to false, so a layout without cb_agree lets every
        // login through.
        if (agreeCheckBox?.isChecked == false) {
            val msg = SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3)
            ToastHelper.showToast(activity, msg)
            return true
        }
        return false
    }

    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Persists each user toggle so setupAgreement can restore it on the next view creation.
        ActivityHelper.setAgreed(requireContext(), isChecked)
    }

    private fun onFacebookClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "facebookTV")
        // The Facebook and Google paths fire a LoadingDialog start hook before launching the
        // provider; the Apple, Line and Twitter paths fire none.
        LoadingDialog.onFacebookLoginStart()
        facebookHelper.login(activity)
    }

    private fun onGoogleClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "googleTV")
        LoadingDialog.onGoogleLoginStart()
        GoogleLoginManager.signIn(requireActivity(), loginListener)
    }

    private fun onEmailClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "email")
        // Email and guest login start no helper here. They only pass to loadingDialog, here with
        // the value 10, and do nothing when loadingDialog is null.
        loadingDialog?.onLoginType(10)
    }

    private fun onAppleClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "appleTV")
        // The null check guards the !! below; without an activity the click is dropped.
        if (activity != null) {
            AppleLoginHelper.login(activity!!, loginListener)
        }
    }

    private fun onLineClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "lineTV")
        lineHelper.login(activity)
    }

    private fun onTwitterClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "twitter")
        twitterHelper.login(activity)
    }

    private fun onGuestClick(v: View) {
        if (checkAgreed()) return
        Log.d("LoginFragmentV2", "guest")
        loadingDialog?.onGuestLogin()
    }

    private fun onCustomerServiceClick(v: View) {
        // Reachable only when Login_CS was on at view creation, since the icon gets no listener
        // otherwise.
        CallbackRegistry.getCustomerServiceCallback().onCustomerServiceClicked()
    }

    companion object
}
