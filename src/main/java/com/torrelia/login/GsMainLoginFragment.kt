/*
 * Builds the main login screen and routes each login choice. onCreateView inflates the layout, and
 * bindViews shows or hides each provider from the InitData flags and then adjusts the portrait or
 * landscape arrangement. After that come the click listeners, the agreement checkbox and the
 * last-login marker. A tap passes the agreement gate, records the provider's open type in
 * HWLoginActivity.tappedOpenType, and then either hands off to loadingDialog or starts a
 * provider's sign-in. Provider outcomes reach loginCallback, either directly or through
 * onActivityResult, and loginCallback forwards them to loadingDialog.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.SteamLoginActivity
import com.torrora.android.sdk.utils.log.QGLog

class GsMainLoginFragment : LoadingFragment(), View.OnClickListener {

    /**
     * Every view field here is set in bindViews. The findViewById ones stay null when the layout
     * lacks the id, so all uses go through safe calls.
     */
    private var guestLoginLayout: LinearLayout? = null
    private var kakaoButton: View? = null
    private var loginButton: TextView? = null
    private var lineButton: View? = null
    private var steamButton: View? = null
    private var twitterButton: View? = null
    private var guestButton: View? = null
    private var googleButton: View? = null
    private var forgotText: TextView? = null
    private var ibLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var logoImage: ImageView? = null
    private var telegramButton: View? = null
    private var epicButton: View? = null
    private var facebookButton: View? = null
    private var playGameButton: View? = null
    private var qooButton: View? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var agreementLayout: LinearLayout? = null
    /**
     * Wraps the email and password fields. It is created in bindViews, and onStop dismisses its
     * popup.
     */
    private var accountInput: LoginFormView? = null
    private var registerText: TextView? = null
    private var taptapButton: View? = null
    private var vkButton: View? = null
    private var appleButton: View? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var intervalText: TextView? = null
    private var tiktokButton: View? = null
    private var clauseText: TextView? = null
    private var naverButton: View? = null
    private var titleText: TextView? = null
    private var googleLoginLayout: LinearLayout? = null
    /**
     * There are two large Facebook entries. fbLoginNewLayout sits in the shared row with the guest
     * entry, while this one stands alone and takes over when Facebook is the only large entry or
     * the large-button config is on.
     */
    private var fbLoginLayout: LinearLayout? = null
    private var agreeCheckBox: CheckBox? = null

    /**
     * One callback shared by every provider. Only open types "8" (Google) and "6" (Facebook) also
     * report to the static LoadingDialog hooks. Cancel and error close the waiting dialog here;
     * success hands straight to loadingDialog.
     */
    private val loginCallback: LoginCallback = object : LoginCallback() {
        override fun onCancel(openType: String) {
            Log.d(TAG, "loginCancel")

            // Open types arrive as strings. "8" and "6" match the values that onClick sets for
            // Google and Facebook.
            if (openType == "8") {
                LoadingDialog.onGoogleCancel()
            } else if (openType == "6") {
                LoadingDialog.onFacebookCancel()
            }
            hideWaitingDialog()
            // loadingDialog is nullable, so an outcome that arrives after it is gone is dropped.
            loadingDialog?.onLoginCancelled()
        }

        override fun onError(openType: String, message: String) {
            Log.d(TAG, "loginError $message")

            if (openType == "8") {
                LoadingDialog.onGoogleError(message)
            } else if (openType == "6") {
                LoadingDialog.onFacebookError(message)
            }

            //关闭loading dialog
            hideWaitingDialog()
            // The message goes both to the static hook and to loadingDialog.
            loadingDialog?.onLoginFailed(message)
        }

        override fun onSuccess(
            uid: String,
            avatar: String?,
            accessToken: String,
            appToken: String,
            openType: String
        ) {
            Log.d(TAG, "loginSuccessful $openType")

            if (openType == "8") {
                LoadingDialog.onGoogleSuccess()
            } else if (openType == "6") {
                LoadingDialog.onFacebookSuccess()
            }

            // Unlike cancel and error, success does not call hideWaitingDialog here.
            loadingDialog?.onLoginSucceeded(uid, avatar, accessToken, appToken, openType)
        }
    }

    /**
     * The helpers are created lazily on first use. Their init needs requireActivity, so first
     * access must happen while the fragment is attached.
     */
    private val twitterHelper by lazy {
        TwitterLoginHelper().apply {
            init(requireActivity(), loginCallback)
        }
    }

    /**
     * Returns true only when the checkbox exists and is unchecked, and shows the agreement toast
     * as a side effect. With no checkbox it returns false, so every gated action goes ahead.
     */
    private fun isAgreementUnchecked() =
        agreeCheckBox != null && (!agreeCheckBox!!.isChecked).also { unchecked ->
            if (unchecked) {
                ToastHelper.showToast(
                    activity,
                    SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3)
                )
            }
        }

    private fun setupAgreement() {
        // The agreement is requested each time the view is created, whether or not its row is
        // shown.
        AccountApi.loadAgreement()
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            // Gets the activity through requireActivity, so this runs only while attached, as it
            // is from onCreateView.
            AgreementHelper.bindClauseText(requireActivity(), clauseText)
            // The box starts from the saved answer, so a player who agreed before is not asked
            // again.
            agreeCheckBox?.isChecked = ActivityHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }

        // The listener is attached after the initial isChecked is set, so restoring the saved
        // state does not write it straight back. When the agreement row is hidden, the box is
        // forced checked so isAgreementUnchecked never blocks a login.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            ActivityHelper.setAgreed(requireContext(), isChecked)
        }
    }

    private val naverHelper by lazy {
        NaverLoginHelper().apply {
            init(requireActivity(), loginCallback)
        }
    }

    private val lineHelper by lazy {
        LineLoginHelper().apply {
            init(requireActivity(), loginCallback)
        }
    }

    /**
     * FacebookManager takes only the callback, so creating it does not need the activity. Its
     * login call gets the activity when tapped.
     */
    private val facebookHelper by lazy {
        FacebookManager().apply {
            init(loginCallback)
        }
    }

    /**
     * Portrait only. Decides whether guest and Facebook get the wide row. For example, loginTypes
     * ["13","1","6","8"] has size 4 and contains "13"; with both guest and Facebook enabled it
     * gets the row. Five types never do, and neither do four without "13".
     */
    private fun updateLoginLayout() {
        // Landscape arrangement is left entirely to applyLandscapeLayout.
        if (AgreementHelper.isLandscape(requireContext())) {
            Log.d(TAG, "Landscape")
            return
        }

        // When the large Facebook button is configured, the small icon gives way to the full-width
        // row, and the check just below then ends the method.
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }
        //facebook
        fbLoginLayout?.let {
            // Once the full-width Facebook row is visible, the shared-row decision below is
            // skipped and the small icons keep their bindViews state.
            if (it.visibility == View.VISIBLE) {
                return
            }
        }
        // loginTypes lists the enabled open types from init data. Its size includes the account
        // type "13", which is why the size-4 case requires "13".
        val loginTypes = SessionDataManager.initData.loginTypes
        val size = loginTypes.size
        val showFBLogin = InitData.showFBLogin //是否有facebook
        val showGuestLogin = InitData.showGuestLogin //是否有游客登录
        val hasAccountLogin =
            SessionDataManager.initData.loginTypes.contains("13") //是否含有13（账号登录）这个type
        // For example, ["1","6","8"] with guest enabled meets the first test whatever Facebook's
        // flag is. ["1","6","8","9"] without "13" meets neither test.
        if ((size <= 3 && (showFBLogin || showGuestLogin))
            || (size == 4 && hasAccountLogin && showFBLogin && showGuestLogin)
        ) {
            guestAndFbLayout?.visibility = View.VISIBLE
            // Inside the wide row, each provider shows either its large layout or its small icon,
            // never both.
            if (InitData.showGuestLogin) {
                guestButton?.visibility = View.GONE
            } else {
                // guestLoginLayout is hidden only in this branch. With guest enabled, it keeps the
                // visibility the layout file gives it.
                guestLoginLayout?.visibility = View.GONE
            }
            if (InitData.showFBLogin) {
                facebookButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // The separator appears only when both the guest and Facebook large layouts are
            // visible.
            if ((guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE).not()) {
                intervalText?.visibility = View.GONE
            } else {
                intervalText?.visibility = View.VISIBLE
            }

            // When Facebook is the only large entry left, the single full-width Facebook layout
            // replaces the shared row.
            if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        } else {
            // Outside these cases only the small icons remain, as bindViews set them.
            guestAndFbLayout?.visibility = View.GONE
        }
    }

    private fun bindViews(view: View) {
        accountInput = LoginFormView(requireActivity(), view)
        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        facebookButton = view.findViewById(R.id.bottom_login_facebook)
        naverButton = view.findViewById(R.id.bottom_login_naver)
        twitterButton = view.findViewById(R.id.bottom_login_x)
        lineButton = view.findViewById(R.id.bottom_login_line)
        vkButton = view.findViewById(R.id.bottom_login_vk)
        appleButton = view.findViewById(R.id.bottom_login_apple)
        playGameButton = view.findViewById(R.id.bottom_login_playgame)
        taptapButton = view.findViewById(R.id.bottom_login_taptap)
        qooButton = view.findViewById(R.id.bottom_login_qoo)
        tiktokButton = view.findViewById(R.id.bottom_login_tiktok)
        kakaoButton = view.findViewById(R.id.bottom_login_kakao)
        telegramButton = view.findViewById(R.id.bottom_login_telegram)
        steamButton = view.findViewById(R.id.bottom_login_steam)
        epicButton = view.findViewById(R.id.bottom_login_epic)
        googleButton = view.findViewById(R.id.bottom_login_google)
        guestButton = view.findViewById(R.id.bottom_login_guest)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        ibLayout = view.findViewById(R.id.layout_login_ib)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        // The exit button runs the same cleanup as the back key.
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }

        // getIdentifier returns 0 when the drawable is absent, and the layout's own background is
        // then kept.
        val bgRes = resources.getIdentifier(
            "bg_login_hw",
            "drawable",
            requireActivity().packageName
        )
        if (bgRes != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgRes)
        }

        // Without email login, the form, the forgot/register row and the login button all hide,
        // leaving only the provider entries.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            // Without email login, this background replaces the one set just above when both
            // drawables exist.
            val automaticBgId = resources.getIdentifier(
                "bg_automatic_hw",
                "drawable",
                requireActivity().packageName
            )
            if (automaticBgId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticBgId)
            }
        }

        // The logo and the title are mutually exclusive.
        logoImage?.visibility =
            if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        titleText?.visibility =
            if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE

        // Google's flag drives the large layout here. applyLandscapeLayout may later swap it for
        // the small icon.
        googleLoginLayout?.visibility =
            if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility =
            if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility =
            if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility =
            if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility =
            if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility =
            if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility =
            if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility =
            if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility =
            if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapButton?.visibility =
            if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility =
            if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokButton?.visibility =
            if (InitData.showTiktok) View.VISIBLE else View.GONE
        kakaoButton?.visibility =
            if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        telegramButton?.visibility =
            if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        steamButton?.visibility =
            if (InitData.showSteamLogin) View.VISIBLE else View.GONE
        epicButton?.visibility =
            if (InitData.showEpicLogin) View.VISIBLE else View.GONE

        // These run after the per-button visibility above and override parts of it. Moving them
        // earlier would let the plain flags undo the layout choices.
        updateLoginLayout()
        applyLandscapeLayout()
    }

    /**
     * Landscape only. With hideLandscapeButtons set, the per-provider visibility from bindViews
     * stays unchanged.
     */
    private fun applyLandscapeLayout() {
        if (!AgreementHelper.isLandscape(requireContext())) {
            Log.d(TAG, "not Landscape")
            return
        }
        if (SdkConfig.getInstance().hideLandscapeButtons) {
            return
        }
        // With email login present, the title is hidden in landscape even when the logo is off.
        if (InitData.showEmailLogin) {
            titleText?.visibility = View.GONE
        }
        // This is the same list as the portrait check, so its size counts "13" as well.
        val loginTypes = SessionDataManager.initData.loginTypes
        QGLog.d(TAG, "loginTypes $loginTypes")
        // With more than two login types, Google moves from the large layout to the small icon.
        if (loginTypes.size > 2 && InitData.showGoogleLogin) {
            // For example, ["13","6","8"] with Google enabled shows the small Google icon, while
            // ["13","8"] keeps the large layout.
            googleButton?.visibility = View.VISIBLE
            googleLoginLayout?.visibility = View.GONE
        }

        //配置大按钮
        var btnType: String? = ConfigReader.getString(requireContext(), "LandscapeLargeBtn")
        // LandscapeLargeBtn from the manifest takes priority. Otherwise a single login type
        // becomes the large button, or the other type of exactly two when one of them is "13".
        // ["8"] gives "8", ["13","8"] gives "8", and ["6","8"] leaves it empty, so no large button
        // is chosen.
        if (btnType!!.isEmpty() && loginTypes.size == 1) {
            btnType = loginTypes[0]
        } else if (btnType!!.isEmpty() && loginTypes.size == 2 && loginTypes.contains("13")) {
            btnType = loginTypes.find { it != "13" }
        }
        Log.d(TAG, "landscape LargeBtn $btnType")

        if (!btnType!!.isBlank()) {
            // Only "6", "1" and "8" have a large layout. Any other value, or a provider whose flag
            // is off, leaves the layout as set above.
            when (btnType) {
                "6" -> if (InitData.showFBLogin) {
                    facebookButton?.visibility = View.GONE
                    // Facebook takes the shared row alone, and the guest half and the separator
                    // hide.
                    guestAndFbLayout?.visibility = View.VISIBLE
                    fbLoginNewLayout?.visibility = View.VISIBLE
                    guestLoginLayout?.visibility = View.GONE
                    intervalText?.visibility = View.GONE
                }

                "1" -> if (InitData.showGuestLogin) {
                    guestButton?.visibility = View.GONE
                    // The mirror case: guest alone in the shared row, with the Facebook half and
                    // the separator hidden.
                    guestAndFbLayout?.visibility = View.VISIBLE
                    guestLoginLayout?.visibility = View.VISIBLE //游客登录
                    intervalText?.visibility = View.GONE
                    fbLoginNewLayout?.visibility = View.GONE    //facebook登录
                }

                "8" -> if (InitData.showGoogleLogin) {
                    // Google's large layout comes back here even if the size rule above had
                    // swapped it for the icon.
                    googleButton?.visibility = View.GONE
                    googleLoginLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Does nothing unless "ShowLastLogin" is configured. An empty open type, account login ("13")
     * and guest ("1") never get a marker. Types not listed below, and marker views absent from the
     * layout, are skipped.
     */
    private fun showLastLoginFlag(view: View) {
        // getBoolean accepts only "true" or "1" for this key, and any other value turns the marker
        // off.
        if (!ConfigReader.getBoolean(requireContext(), "ShowLastLogin")) {
            return
        }

        // The marker shows the open type of the most recent recorded login.
        val openType = LastLoginManager.getLastLoginInfo().lastOpenType
        if (openType.isEmpty()
            || openType == "13"
            || openType == "1"
        ) {
            return
        }

        // Each case shows one marker view. The codes match the tappedOpenType values the click
        // handlers set, for example "9" for Naver and "10" for X.
        when (openType) {
            "6" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_fb)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "8" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_google)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "9" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_naver)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "10" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_x)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "11" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_line)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "14" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_vk)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "16" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_apple)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "21" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_taptap)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "24" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_qoo)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "17" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_playgame)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "27" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_tk)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "31" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_kakao)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "32" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_telegram)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            "33" -> {
                val flag = view.findViewById<View>(R.id.flag_last_login_epic)
                if (flag != null) {
                    flag.visibility = View.VISIBLE
                }
            }
            else -> {}
        }
    }

    /**
     * Google, guest and Facebook views route through onClick. The other providers are handled
     * inline below.
     */
    private fun setClickListeners() {
        // The large and small variants of Google, guest and Facebook share this fragment as their
        // listener, and onClick tells them apart by view id.
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this);
        fbLoginNewLayout?.setOnClickListener(this)

        // Forgot-password and register both pass the agreement gate and then defer to
        // loadingDialog.
        forgotText?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            loadingDialog?.onForgotPassword()
        }

        registerText?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            loadingDialog?.onRegister()
        }

        //email
        loginButton?.setOnClickListener(ClickAction {
            if (isAgreementUnchecked()) {
                return@ClickAction
            }
            val email = accountInput?.getEmail()
            val password = accountInput?.getPassword()

            // Both fields must be non-empty. Otherwise the tap does nothing and shows no message.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                // tappedOpenType is set only when both fields are present, so a rejected tap
                // leaves the previous value in place.
                HWLoginActivity.tappedOpenType = "13"
                // These !! never throw, because TextUtils.isEmpty is true for null and both checks
                // just returned false.
                loadingDialog?.onEmailLogin(email!!, password!!)
            }
        })

        // The provider handlers from here on share one shape: agreement gate, record the open type
        // in tappedOpenType, then start that provider's sign-in with the activity and, for most,
        // loginCallback.
        playGameButton?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "17"
            PlayGamesManager.signIn(
                requireActivity(), loginCallback
            )
        }

        naverButton?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "9"
            // naverHelper is created on its first use, bound to this activity and loginCallback.
            // The twitter and line helpers below work the same way.
            naverHelper.login(activity)
        }

        //twitter
        twitterButton?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "10"
            twitterHelper.login(activity)
        }

        lineButton?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "11"
            lineHelper.login(activity)
        }

        //vk
        vkButton?.setOnClickListener {
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "14"
            // No callback is passed here. VK's outcome is handled in onActivityResult under
            // request code 1211.
            VkLoginLauncher.start(requireActivity())
        }

        appleButton?.setOnClickListener {
            Log.d(TAG, "appleLogin")
            if (isAgreementUnchecked()) {
                return@setOnClickListener
            }
            HWLoginActivity.tappedOpenType = "16"
            // activity is null once the fragment is detached, and the tap then does nothing.
            activity?.let {
                AppleLoginHelper.login(it, loginCallback)
            }
        }

        // From here on, TapTap, Qoo, TikTok, Steam and Epic start without the agreement check that
        // the handlers above apply.
        taptapButton?.setOnClickListener {
            HWLoginActivity.tappedOpenType = "21"
            AdStubs.checkActivity(requireActivity(), loginCallback)
        }

        qooButton?.setOnClickListener {
            // Like Google in onClick, Qoo opens the waiting dialog first, and loginCallback closes
            // it on cancel or error.
            showWaitingDialog("")
            HWLoginActivity.tappedOpenType = "24"
            QooAppLoginManager.login(requireActivity(), loginCallback)
        }

        tiktokButton?.setOnClickListener {
            HWLoginActivity.tappedOpenType = "27"
            // TikTok's outcome is handled in onActivityResult under request code 1024.
            TikTokLoginHelper.login(requireActivity())
        }

        kakaoButton?.setOnClickListener {
        }
        telegramButton?.setOnClickListener {
        }

        // Steam's outcome reaches loginCallback through SteamLoginActivity.handleActivityResult in
        // onActivityResult.
        steamButton?.setOnClickListener {
            SteamLoginActivity.start(requireActivity())
        }

        epicButton?.setOnClickListener {
            EpicLoginAct.startEpicLogin(requireActivity())
        }

        // Dims the pressed button to 0.6 alpha and restores it on release or cancel. It returns
        // false so the click listener still receives the tap.
        val buttonWatch = View.OnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> view.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
            }

            false
        }

        // Only the small icons get the dimming. The large layouts, the login button and the TikTok
        // and Kakao icons do not.
        googleButton?.setOnTouchListener(buttonWatch)
        guestButton?.setOnTouchListener(buttonWatch)
        facebookButton?.setOnTouchListener(buttonWatch)
        naverButton?.setOnTouchListener(buttonWatch)
        lineButton?.setOnTouchListener(buttonWatch)
        twitterButton?.setOnTouchListener(buttonWatch)
        vkButton?.setOnTouchListener(buttonWatch)
        appleButton?.setOnTouchListener(buttonWatch)
        playGameButton?.setOnTouchListener(buttonWatch)
        taptapButton?.setOnTouchListener(buttonWatch)
        qooButton?.setOnTouchListener(buttonWatch)
        telegramButton?.setOnTouchListener(buttonWatch)
        steamButton?.setOnTouchListener(buttonWatch)
        epicButton?.setOnTouchListener(buttonWatch)

    }


    /**
     * Clears the session before notifying the dialog. Returning true marks the back press as
     * consumed.
     */
    override fun onBackPressed(): Boolean {
        LoadingDialog.onBackPressed()
        SessionDataManager.clearSession()
        loadingDialog?.onBackPressed()
        return true
    }

    /**
     * Each provider gets the result only while its flag is on. A lazy helper is created here on
     * the first result if no click has created it yet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (InitData.showFBLogin) {
            // The same result is offered to every enabled provider in turn, with no request-code
            // check before these calls.
            facebookHelper.handleActivityResult(requestCode, resultCode, data)
        }

        if (InitData.showGoogleLogin) {
            // This handler also gets the activity through requireActivity, so it needs the
            // fragment attached.
            GoogleLoginManager.handleActivityResult(
                requireActivity(),
                requestCode,
                resultCode,
                data
            )
        }

        if (InitData.showTwitterLogin) {
            twitterHelper.handleActivityResult(requestCode, resultCode, data)
        }

        if (InitData.showLineLogin) {
            lineHelper.handleActivityResult(requestCode, resultCode, data)
        }

        if (InitData.showTelegramLogin) {

        }

        if (InitData.showSteamLogin) {
            // Steam's handler receives loginCallback with each result instead of at creation.
            SteamLoginActivity.handleActivityResult(requestCode, resultCode, data, loginCallback)
        }

        // VK (1211) and TikTok (1024) are matched by request code. Because of the else-if, at most
        // one of them handles a given result.
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // With no data, uid is null and is passed on as the text "null". A missing
                    // extra gives -1, passed as "-1".
                    val uid = data?.getLongExtra("uid", -1)
                    val token = data?.getStringExtra("token")
                    Log.d(TAG, "vk login success uid=$uid")
                    // VK supplies no avatar or app token, so both go as empty strings, and its
                    // token fills the access-token slot.
                    loginCallback.onSuccess(uid.toString(), "", token, "", "14")
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("14")
                }

                else -> {
                    // A missing error extra is reported as an empty message.
                    val msg = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("14", msg)
                }
            }
        } else if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val token = data?.getStringExtra("Access_Token")
                    val verifier = data?.getStringExtra("Code_Verifier")
                    Log.d(TAG, "tiktok login success")
                    // TikTok passes the literal uid "null" and puts the code verifier in the
                    // appToken slot.
                    loginCallback.onSuccess("null", "", token, verifier, "27")
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("27")
                }

                else -> {
                    val msg = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("27", msg)
                }
            }
        }
    }

    /**
     * The agreement is checked once here for all three routes below.
     */
    override fun onClick(v: View) {
        if (isAgreementUnchecked()) {
            return
        }

        when (v.id) {
            R.id.ll_guest_login_new,
            R.id.bottom_login_guest -> {
                // Guest login goes straight to loadingDialog, with no provider step.
                HWLoginActivity.tappedOpenType = "1"
                loadingDialog?.onGuestLogin()
            }

            R.id.ll_fb_login_new,
            R.id.ll_fb_login,
            R.id.bottom_login_facebook -> {
                HWLoginActivity.tappedOpenType = "6"
                // Unlike Google below, Facebook opens no waiting dialog. Its start goes to the
                // static hook, and its outcome goes to loginCallback.
                LoadingDialog.onFacebookLoginStart()
                facebookHelper.login(activity)
            }

            R.id.bottom_login_google,
            R.id.ll_google_login -> {
                HWLoginActivity.tappedOpenType = "8"
                // The static start hook runs before the waiting dialog and the sign-in, pairing
                // with the Google result hooks in loginCallback.
                LoadingDialog.onGoogleLoginStart()
                // The waiting dialog opened here is closed by loginCallback on cancel or error.
                showWaitingDialog("")
                GoogleLoginManager.signIn(
                    requireActivity(),
                    loginCallback
                )
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The LoadingDialog creation hook runs once each time the fragment is created, before any
        // view exists.
        LoadingDialog.onCreated()
    }

    /**
     * bindViews must run first, because the listener, agreement and last-login steps all read the
     * fields it fills.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView")
        // Inflated without attaching, because the fragment framework adds the returned view to
        // container.
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        bindViews(view)
        setClickListeners()
        // The agreement gate reads the checkbox only at tap time, so running this after
        // setClickListeners leaves no window where a tap skips it.
        setupAgreement()
        showLastLoginFlag(view)
        return view
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActionEvent) {
        if ("action.login_failed" == event.action) {
        }
    }

    /**
     * Dismisses the account input popup before the fragment stops, so it is not left showing.
     */
    override fun onStop() {
        Log.d(TAG, "onStop")
        accountInput?.dismissPopup()
        super.onStop()
    }

    companion object {
        private const val TAG = "GSLoginFragment"
    }

}
