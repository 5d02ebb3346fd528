/*
 * Builds the account-switch login screen: it inflates the layout, shows or hides each sign-in
 * entry based on InitData flags and the loginTypes list, and wires every button to a provider
 * flow. Most clicks first pass the agreement gate in checkAgreement, then start a provider. Every
 * provider reports back through the shared loginCallback, which logs Google and Facebook events
 * and forwards the outcome to loadingDialog. Results from activity-based flows return in
 * onActivityResult. There they are either handed to a helper or, for VK and TikTok, translated
 * into callback calls directly. onCreateView must run bindViews before setClickListeners and
 * setupAgreement, because those two read the view fields.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData

/**
 * Login outcomes end at loadingDialog through safe calls, so while it is null every guest, email,
 * forgot-password, back and callback event is dropped without error. This class is the click
 * listener only for the guest, Google and Facebook views; every other button goes to a companion
 * handler.
 */
class GsLoginFragment : LoadingFragment(), View.OnClickListener {

    /**
     * All view fields start null and are filled only by bindViews. Every use goes through ?., so
     * calls made before onCreateView, or for ids the layout lacks, do nothing.
     */
    private var fbLoginNewLayout: LinearLayout? = null
    private var agreeCheckBox: CheckBox? = null
    private var googleLoginLayout: LinearLayout? = null
    private var vkButton: ImageButton? = null
    private var facebookButton: ImageButton? = null
    private var twitterButton: ImageButton? = null
    private var guestButton: ImageButton? = null
    private var forgotTextView: TextView? = null
    private var googleButton: ImageButton? = null
    private var intervalTextView: TextView? = null
    private var forgotRegistLayout: LinearLayout? = null
    private var logoImageView: ImageView? = null
    private var agreementLayout: LinearLayout? = null
    private var naverButton: ImageButton? = null
    private var taptapButton: ImageButton? = null
    private var tiktokButton: ImageButton? = null
    private var guestLoginLayout: LinearLayout? = null
    /**
     * Wraps the inflated view to supply email and password to onLoginClick; its popup is dismissed
     * in onStop.
     */
    private var loginHelper: LoginFormView? = null
    private var loginButton: TextView? = null
    private var qooButton: ImageButton? = null
    private var appleButton: ImageButton? = null
    private var playGameButton: ImageButton? = null
    private var loginIbLayout: LinearLayout? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var clauseTextView: TextView? = null
    private var lineButton: ImageButton? = null
    private var titleTextView: TextView? = null
    private var fbLoginLayout: LinearLayout? = null
    /**
     * Row holding the large guest and Facebook entries; only updateLoginButtons ever makes it
     * visible.
     */
    private var guestAndFbLayout: LinearLayout? = null

    /**
     * 登录回调接口
     * 核心逻辑：
     * 1. onCancel - 登录取消
     * 2. onError - 登录错误
     * 3. onSuccess - 登录成功
     */
    private val loginCallback: LoginCallback = object : LoginCallback() {
        // Only openType "8" and "6" reach an event logger. Other types, such as "14" and "27" sent
        // from onActivityResult, skip logging but still close the waiting dialog and reach
        // loadingDialog.
        override fun onCancel(openType: String) {
            Log.d(TAG, "loginCancel")
            // 根据登录类型记录取消事件
            if (openType == "8") {
                SwitchAccountEventLogger.logGoogleLoginCancel()
            } else if (openType == "6") {
                SwitchAccountEventLogger.logFacebookLoginCancel()
            }
            // 隐藏等待对话框并通知加载对话框取消事件
            hideWaitingDialog()
            loadingDialog?.onCancel()
        }

        // errorMessage is passed unchanged to both the Google or Facebook failure logger and
        // loadingDialog. The VK and TikTok branches supply the "error" extra here, or "" when it
        // is absent.
        override fun onError(openType: String, errorMessage: String) {
            Log.d(TAG, "loginError $errorMessage")
            // 根据登录类型记录错误事件
            if (openType == "8") {
                SwitchAccountEventLogger.logGoogleLoginFailed(errorMessage)
            } else if (openType == "6") {
                SwitchAccountEventLogger.logFacebookLoginFailed(errorMessage)
            }
            // 隐藏等待对话框并通知加载对话框错误事件
            hideWaitingDialog()
            loadingDialog?.onError(errorMessage)
        }

        // All five values are forwarded in the same order. Callers fill unused slots themselves:
        // VK sends "" for userName and appToken, and TikTok sends the literal "null" as uid with
        // its code verifier in the appToken slot.
        override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            Log.d(TAG, "loginSuccessful $openType")
            if (openType == "8") {
                SwitchAccountEventLogger.logGoogleLoginSuccess()
            } else if (openType == "6") {
                SwitchAccountEventLogger.logFacebookLoginSuccess()
            }
            loadingDialog?.onSuccess(uid, userName, accessToken, appToken, openType)
        }
    }


    /**
     * 初始化协议配置
     * 账户API, 协议显示
     * 核心逻辑：
     * 1. 显示/隐藏协议布局
     * 2. 设置复选框默认状态
     * 3. 绑定监听事件
     */
    private fun setupAgreement() {
        // 初始化账户API
        AccountApi.loadAgreement()
        // When the config shows the clause row, the checkbox starts at the stored choice from
        // ActivityHelper.isAgreed. Otherwise it is forced to true, so checkAgreement never blocks
        // for the rest of this screen.
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementHelper.bindClauseText(requireActivity(), clauseTextView)
            agreeCheckBox?.isChecked = ActivityHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // The change listener is attached only after these isChecked writes, so setting the
            // initial state is not persisted through onAgreeChanged. Registering it earlier could
            // store true just because the row is hidden.
            agreeCheckBox?.isChecked = true
        }
        // 注册复选框状态变化监听
        // 将状态变化委托给 GsLoginFragment.onAgreeChanged 静态方法处理
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            GsLoginFragment.onAgreeChanged(  // 委托给静态方法
                this,  // 传递当前实例引用
                buttonView,
                isChecked
            )
        }
    }

    /**
     * 检查用户是否同意协议
     * 核心逻辑：
     * 1. 验证复选框状态
     * 2. 未同意时显示提示
     * @return boolean 是否需要中断操作
     */
    private fun checkAgreement(): Boolean {
        // Returns true to mean "abort", and callers return immediately on it. Because the test is
        // == false, a checkbox that was never bound (null) counts as agreed and lets the click
        // through.
        if (agreeCheckBox?.isChecked == false) {
            // 显示未同意协议提示
            ToastHelper.showToast(
                activity,
                SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3)
            )
            // The toast text comes from the SDK context rather than the fragment; the caller then
            // stops its flow.
            return true
        }
        return false
    }

    /**
     * Clicks take two routes. Views given `this` land in onClick and are told apart by id. The
     * others call companion handlers, which receive the fragment explicitly. onClick applies the
     * agreement gate once for all its ids. Among the companion handlers, Qoo, TikTok and TapTap do
     * not call checkAgreement.
     */
    private fun setClickListeners() {
        // 注册支持本类点击事件的视图（点击事件在当前类处理）
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        // 注册需要处理点击事件的视图（点击事件在静态方法中处理）
        // 委托给GsLoginFragment的静态监听器方法处理
        forgotTextView?.setOnClickListener { view -> onForgotClick(this, view) }
        // The email login button's clickability is also set back to true by onMessageEvent when a
        // login_failed action arrives.
        loginButton?.setOnClickListener(ClickAction { view -> onLoginClick(this, view) })
        playGameButton?.setOnClickListener { view -> onPlayGameClick(this, view) }
        naverButton?.setOnClickListener { view -> onNaverClick(this, view) }
        twitterButton?.setOnClickListener { view -> onTwitterClick(this, view) }
        appleButton?.setOnClickListener { view -> onAppleClick(this, view) }
        vkButton?.setOnClickListener { view -> onVkClick(this, view) }
        lineButton?.setOnClickListener { view -> onLineClick(this, view) }
        qooButton?.setOnClickListener { view -> onQooClick(this, view) }
        tiktokButton?.setOnClickListener { view -> onTiktokClick(this, view) }
        taptapButton?.setOnClickListener { view -> onTaptapClick(this, view) }

        // 为所有按钮设置统一触摸效果监听器
        val buttonTouchListener = View.OnTouchListener { view, motionEvent ->
            return@OnTouchListener onButtonTouch(view, motionEvent)
        }

        // 为所有业务按钮添加触摸效果
        googleButton?.setOnTouchListener(buttonTouchListener)
        // onButtonTouch returns false, so the press feedback never consumes the event and the
        // click listeners above still fire.
        guestButton?.setOnTouchListener(buttonTouchListener)
        facebookButton?.setOnTouchListener(buttonTouchListener)
        naverButton?.setOnTouchListener(buttonTouchListener)
        lineButton?.setOnTouchListener(buttonTouchListener)
        twitterButton?.setOnTouchListener(buttonTouchListener)
        vkButton?.setOnTouchListener(buttonTouchListener)
        appleButton?.setOnTouchListener(buttonTouchListener)
        playGameButton?.setOnTouchListener(buttonTouchListener)
        taptapButton?.setOnTouchListener(buttonTouchListener)
        qooButton?.setOnTouchListener(buttonTouchListener)
    }

    /**
     * Steps run in a fixed order, and later ones override earlier ones: find views, apply the
     * background, apply the email-login switch, choose logo or title, set per-provider visibility
     * from InitData, then either the compact rearrangement or updateLoginButtons.
     */
    private fun bindViews(view: View) {
        // requireActivity throws if the fragment is not attached, so this must only run from the
        // view lifecycle.
        loginHelper = LoginFormView(requireActivity(), view)

        // ================== 布局视图 ==================
        logoImageView = view.findViewById(R.id.iv_login_logo)
        titleTextView = view.findViewById(R.id.tv_title)
        forgotTextView = view.findViewById(R.id.tv_forgot)
        loginButton = view.findViewById(R.id.btn_login)

        // 登录类型按钮
        facebookButton = view.findViewById(R.id.ib_facebook)
        naverButton = view.findViewById(R.id.ib_naver)
        twitterButton = view.findViewById(R.id.ib_twitter)
        lineButton = view.findViewById(R.id.ib_line)
        vkButton = view.findViewById(R.id.ib_vk)
        appleButton = view.findViewById(R.id.ib_apple)
        playGameButton = view.findViewById(R.id.ib_playgame)
        taptapButton = view.findViewById(R.id.ib_taptap)
        qooButton = view.findViewById(R.id.ib_qoo)
        tiktokButton = view.findViewById(R.id.ib_tiktok)

        googleButton = view.findViewById(R.id.ib_google)
        guestButton = view.findViewById(R.id.ib_guest)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)

        intervalTextView = view.findViewById(R.id.interval_tv)

        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegistLayout = view.findViewById(R.id.ll_forgot_regist)
        loginIbLayout = view.findViewById(R.id.layout_login_ib)
        clauseTextView = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        // The exit button is not kept in a field. onExitClick calls onBackPressed, so tapping exit
        // logs the same back event as the system back key.
        val exitButton = view.findViewById<View?>(R.id.ib_exit)
        exitButton?.setOnClickListener { view -> onExitClick(this, view) }

        // 根据资源名获取背景图ID
        val backgroundId =
            resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        // getIdentifier returns 0 when the package has no drawable with that name, so the frame
        // keeps its layout background unless the app supplies bg_login_hw.
        if (backgroundId != 0) {
            val frameLayout: FrameLayout? = view.findViewById(R.id.frame_login)
            frameLayout?.setBackgroundResource(backgroundId)
        }

        // 根据 InitData 显示和隐藏按钮
        if (!InitData.showEmailLogin) {
            // With email login off, the inputs, the forgot/register row and the login button
            // disappear. bg_automatic_hw, if present, replaces the background set just above.
            emailPasswordLayout?.visibility = View.GONE
            forgotRegistLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE

            // 根据资源名获取背景图ID
            val backgroundId =
                resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (backgroundId != 0) {
                val frameLayout: FrameLayout? = view.findViewById(R.id.frame_login)
                frameLayout?.setBackgroundResource(backgroundId)
            }
        }

        // 设置 Logo 显示模式
        logoImageView?.visibility = if (SdkConfig.get().useLogo) View.VISIBLE else View.GONE
        // Logo and title are exclusive; exactly one of them is visible based on useLogo.
        titleTextView?.visibility = if (SdkConfig.get().useLogo) View.GONE else View.VISIBLE

        // Google's visibility is applied to the large layout, while the small googleButton keeps
        // its layout default unless the compact branch below switches to it. Each other provider
        // mirrors its InitData flag directly.
        googleLoginLayout?.visibility =
            if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility =
            if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility =
            if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility =
            if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility =
            if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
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

        // The compact branch runs only when agreement is enabled, email login is shown and
        // SdkConfig has not disabled the agreement. Every other case goes to updateLoginButtons.
        if ((AgreementHelper.isAgreementEnabled(requireContext()) && InitData.showEmailLogin) && !SdkConfig.get().agreementDisabled){
            // Missing init data becomes an empty list, which makes both size tests false and
            // leaves the views as already set.
            val loginTypes = SessionDataManager.getInitData()?.loginTypes ?: emptyList()

            val containsType13 = loginTypes.contains("13")
            val moreThan1 = loginTypes.size > 1
            val moreThan2 = loginTypes.size > 2

            // && binds tighter than ||, so this reads (!containsType13 && size > 1) || size > 2.
            // Examples: ["13","6"] gives false; ["6","8"] gives true; any three entries give true.
            if (!containsType13 && moreThan1 || moreThan2) {
                logoImageView?.visibility = View.GONE
                titleTextView?.visibility = View.GONE

                // In compact mode Google moves from the large layout to the small icon, after the
                // logo and title are hidden.
                if (InitData.showGoogleLogin) {
                    googleButton?.visibility = View.VISIBLE
                    googleLoginLayout?.visibility = View.GONE
                }
            }
        }else{
            updateLoginButtons()
        }
    }

    /**
     * Reached only from the non-compact path in bindViews. The large Facebook button takes
     * precedence; once it is visible, the return below leaves every other row as bindViews set it.
     */
    private fun updateLoginButtons() {
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }

        if (fbLoginLayout?.visibility == View.VISIBLE)
            return

        val loginTypes = SessionDataManager.getInitData().loginTypes

        val containsType13 = loginTypes.contains("13")
        val showFacebookLogin = InitData.showFBLogin
        val showGuestLogin = InitData.showGuestLogin

        val loginTypeSize = loginTypes.size
        // Examples: three types with guest shown pass; four types containing "13" with both guest
        // and Facebook shown pass; four types without "13", or five types, fall to the else
        // branch.
        if ((loginTypeSize <= 3 && (showFacebookLogin || showGuestLogin)) || (loginTypeSize == 4 && containsType13 && showGuestLogin && showFacebookLogin)) {
            guestAndFbLayout?.visibility = View.VISIBLE

            // For each entry in the row, the large version replaces the small icon when the
            // provider is enabled; otherwise the large version is hidden.
            if (InitData.showGuestLogin) {
                guestButton?.visibility = View.GONE
            } else {
                guestLoginLayout?.visibility = View.GONE
            }

            if (InitData.showFBLogin) {
                facebookButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // The separator appears only between two visible large entries, so a single entry
            // never gets a stray divider.
            if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                intervalTextView?.visibility = View.VISIBLE
            } else {
                intervalTextView?.visibility = View.GONE
            }

            // When only Facebook remains, the shared row collapses and the standalone
            // fbLoginLayout is shown instead, matching the large-button outcome above.
            if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        } else {
            // The row stays hidden; the small icons keep the visibility assigned in bindViews.
            guestAndFbLayout?.visibility = View.GONE
        }
    }

    /**
     * Always reports the back press as handled, even when loadingDialog is null and nothing else
     * reacts.
     */
    override fun onBackPressed(): Boolean {
        SwitchAccountEventLogger.logLoginViewBack()
        loadingDialog?.onBackPressed()  // 通知加载对话框
        return true  // 返回true表示已处理返回事件
    }

    /**
     * The Facebook, Google, Twitter and Line handlers receive every result while their flag is on.
     * VK and TikTok are decoded here only for request codes 1211 and 1024.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showFBLogin) {
            // If Facebook was never clicked, this first access creates facebookHelper through its
            // lazy initializer.
            facebookHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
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
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // getLongExtra falls back to -1 when the extra is missing. With a null Intent,
                    // uid is null and toString yields "null"; a returned 42 becomes "42".
                    val uid = data?.getLongExtra("uid", -1)
                    val token = data?.getStringExtra("token")
                    Log.d(TAG, "vk login success uid=$uid")
                    // The VK token goes in the accessToken slot; userName and appToken are empty,
                    // and openType "14" identifies the source to loadingDialog.
                    loginCallback.onSuccess(
                        uid.toString(), "",
                        token!!, "", "14"
                    )
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("14")
                }

                else -> {
                    // Any result code other than OK or CANCELED is reported as an error, using the
                    // "error" extra or "" when data or the extra is absent.
                    loginCallback.onError(
                        "14",
                        data?.getStringExtra("error") ?: ""
                    )
                }
            }
        }
        if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // TikTok returns an access token and a code verifier. The verifier travels in
                    // the appToken slot, uid is the literal "null", and openType is "27".
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d(TAG, "tiktok login success")
                    loginCallback.onSuccess(
                        "null", "",
                        accessToken!!, codeVerifier!!, "27"
                    )
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("27")
                }

                else -> {
                    loginCallback.onError(
                        "27",
                        data?.getStringExtra("error") ?: ""
                    )
                }
            }
        }
    }

    /**
     * One agreement check covers every id routed here. An id matching none of the three groups is
     * ignored.
     */
    override fun onClick(v: View) {
        // 未同意协议时拦截点击事件
        if (checkAgreement()) {
            return
        }

        val viewId = v.id
        if (viewId == R.id.ll_guest_login_new || viewId == R.id.ib_guest) {
            // Guest login is left entirely to loadingDialog; no waiting dialog or event logging
            // happens here.
            if (loadingDialog != null) {
                loadingDialog?.onGuestLogin()
            }
            return
        }

        if (viewId == R.id.ib_google || viewId == R.id.ll_google_login) {
            // The waiting dialog opens before signIn; loginCallback's onCancel and onError close
            // it.
            SwitchAccountEventLogger.logGoogleLoginStart()
            showWaitingDialog("")
            GoogleLoginManager.signIn(requireActivity(), loginCallback)
            return
        }

        if (viewId == R.id.ll_fb_login_new || viewId == R.id.ll_fb_login || viewId == R.id.ib_facebook) {
            // Facebook shows no waiting dialog. The first click creates facebookHelper, bound to
            // loginCallback.
            SwitchAccountEventLogger.logFacebookLoginStart()
            facebookHelper.login(activity)
            return
        }
    }

    /**
     * Logs the show-login event once per fragment creation, before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SwitchAccountEventLogger.logShowLoginView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView")
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // framework attaches the returned view.
        val view = inflater.inflate(
            R.layout.hw_fragment_login_for_switch, container, false
        )
        // bindViews must come first; the listener and agreement setup read fields that would
        // otherwise still be null and silently do nothing.
        bindViews(view)
        setClickListeners()
        setupAgreement()
        return view
    }

    /**
     * Delivered on the main thread per ThreadMode.MAIN. Only "action.login_failed" is handled,
     * making the email button clickable again; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActionEvent) {
        when (event.action) {
            "action.login_failed" -> loginButton?.isClickable = true
        }
    }

    /**
     * Dismisses the form popup before the superclass stop runs, so no popup outlives the visible
     * screen.
     */
    override fun onStop() {
        Log.d(TAG, "onStop")
        loginHelper?.dismissPopup()
        super.onStop()
    }

    /*
     * 懒加载属性：Facebook登录助手 // 登录类型 FB
     * 创建方法：createFacebookHelper
     */
    private val facebookHelper: FacebookManager by lazy { createFacebookHelper(this) }

    /*
     * 懒加载属性：Naver登录助手 // 登录类型 Naver
     * 创建方法：createNaverHelper
     */
    private val naverHelper: NaverLoginHelper by lazy { createNaverHelper(this) }

    /*
     * 懒加载属性：Twitter登录助手 // 登录类型 Twitter
     * 创建方法：createTwitterHelper
     */
    private val twitterHelper: TwitterLoginHelper by lazy { createTwitterHelper(this) }

    /*
     * 懒加载属性：Line登录助手 // 登录类型 Line
     * 创建方法：createLineHelper
     */
    private val lineHelper: LineLoginHelper by lazy { createLineHelper(this) }

    /**
     * The handlers are static and take the fragment as a parameter. Being in the companion, they
     * can reach private members such as loginCallback, checkAgreement and the lazy helpers.
     */
    companion object {

        private const val TAG = "GSLoginFragment"

        /**
         * Facebook登录助手工厂方法
         * 核心逻辑：
         * 1. 初始化登录回调
         * 2. 返回配置好的助手实例
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @return FacebookManager
         */
        private fun createFacebookHelper(fragment: GsLoginFragment): FacebookManager {
            // No activity is given at init; the caller passes one to login later, unlike the
            // Naver, Twitter and Line helpers.
            val helper = FacebookManager()
            helper.init(fragment.loginCallback)
            return helper
        }

        /**
         * Naver登录助手工厂方法
         * 核心逻辑：
         * 1. 初始化上下文和回调
         * 2. 返回配置好的助手实例
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @return NaverLoginHelper
         */
        private fun createNaverHelper(fragment: GsLoginFragment): NaverLoginHelper {
            // requireActivity runs on first access of naverHelper, so that access must happen
            // while the fragment is attached.
            val helper = NaverLoginHelper()
            helper.init(fragment.requireActivity(), fragment.loginCallback)
            return helper
        }

        /**
         * Twitter登录助手工厂方法
         * 核心逻辑：
         * 1. 初始化上下文和回调
         * 2. 返回配置好的助手实例
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @return TwitterLoginHelper
         */
        private fun createTwitterHelper(fragment: GsLoginFragment): TwitterLoginHelper {
            // Same pattern as Naver: the activity and callback are bound when the lazy property is
            // first read.
            val helper = TwitterLoginHelper()
            helper.init(fragment.requireActivity(), fragment.loginCallback)
            return helper
        }

        /**
         * Line登录助手工厂方法
         * 核心逻辑：
         * 1. 初始化上下文和回调
         * 2. 返回配置好的助手实例
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @return LineLoginHelper
         */
        private fun createLineHelper(fragment: GsLoginFragment): LineLoginHelper {
            // Same pattern as Naver. Line results later arrive through onActivityResult while
            // showLineLogin is on.
            val helper = LineLoginHelper()
            helper.init(fragment.requireActivity(), fragment.loginCallback)
            return helper
        }

        /**
         * 忘记密码点击事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 触发忘记密码事件
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onForgotClick(fragment: GsLoginFragment, view: View?) {
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                // Blocked clicks stop here without reaching the dialog.
                return
            }
            // 通知对话框忘记密码事件
            if (fragment.loadingDialog != null) {
                // Forgot-password handling is left entirely to loadingDialog; with no dialog, the
                // tap does nothing.
                fragment.loadingDialog?.onForgotPassword()
            }
        }

        /**
         * 协议复选框状态变化监听器
         * 核心逻辑：
         * 1. 监听用户勾选状态变化
         * 2. 将状态持久化到本地存储
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param buttonView CompoundButton - 触发事件的复选框
         * @param isChecked Boolean - 当前选中状态
         */
        private fun onAgreeChanged(
            fragment: GsLoginFragment,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            // 持久化存储协议同意状态
            ActivityHelper.setAgreed(fragment.requireContext(), isChecked)
        }

        /**
         * Example: a finger down dims the button to 0.6, and lifting it or a gesture cancel
         * restores 1.0. Other actions such as MOVE leave alpha unchanged.
         */
        private fun onButtonTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 按下时降低透明度
                    view.alpha = 0.6f
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 抬起或取消时恢复透明度
                    view.alpha = 1.0f
                }
            }
            // Not consuming the event lets the view's own click handling run after the visual
            // feedback.
            return false // 保持默认行为
        }

        /**
         * Routes through onBackPressed, so exit logs the back event and notifies loadingDialog
         * exactly like the back key.
         */
        private fun onExitClick(fragment: GsLoginFragment, view: View?) {
            fragment.onBackPressed()
        }

        /**
         * Play Games登录按钮点击事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 调用Play Games登录管理器
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onPlayGameClick(fragment: GsLoginFragment, view: View?) {
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                return
            }
            // No waiting dialog is shown for Play Games; its outcome comes only through
            // loginCallback.
            PlayGamesManager.signIn(fragment.requireActivity(), fragment.loginCallback)
        }


        /**
         * QooApp登录处理
         * 核心逻辑：
         * 1. 显示等待对话框
         * 2. 调用QooApp登录流程
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onQooClick(fragment: GsLoginFragment, view: View?) {
            // No agreement check runs before this flow. The waiting dialog opened here is closed
            // by loginCallback on cancel or error.
            fragment.showWaitingDialog("")  // 显示等待对话框
            QooAppLoginManager.login(fragment.requireActivity(), fragment.loginCallback)
        }

        private fun onNaverClick(fragment: GsLoginFragment, view: View?) {
            if (fragment.checkAgreement()) {
                return
            }
            // The first click after the gate creates naverHelper through its lazy initializer.
            fragment.naverHelper.login(fragment.activity)
        }


        /**
         * Line登录事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 触发Line认证流程
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onLineClick(fragment: GsLoginFragment, view: View?) {
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                return
            }
            // Returning at the gate above keeps lineHelper uncreated while the box is unchecked.
            fragment.lineHelper.login(fragment.activity)
        }

        private fun onTiktokClick(fragment: GsLoginFragment, view: View?) {
            // No agreement check runs and no callback is passed here. onActivityResult turns
            // results with request code 1024 into loginCallback calls, but only while showTiktok
            // is on.
            TikTokLoginHelper.login(fragment.requireActivity())
        }

        /**
         * 邮箱登录按钮点击事件
         * 核心逻辑：
         * 1. 前置协议验证
         * 2. 参数有效性检查
         * 3. 触发邮箱登录事件
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onLoginClick(fragment: GsLoginFragment, view: View?) {
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                return
            }

            // 获取邮箱和密码输入
            val inputEmail: String? = fragment.loginHelper?.getEmail()
            // A null loginHelper yields null for both values. These are treated like empty input
            // below, so the click returns silently with no toast. Once that check passes, Kotlin
            // smart-casts both to non-null for onEmailLogin.
            val inputPassword: String? = fragment.loginHelper?.getPassword()

            // 验证输入非空
            if (inputEmail.isNullOrEmpty() || inputPassword.isNullOrEmpty()) return

            // 触发登录事件
            if (fragment.loadingDialog != null) {
                fragment.loadingDialog?.onEmailLogin(inputEmail, inputPassword)
            }
        }

        /**
         * Apple登录按钮点击事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 触发Apple认证流程
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onAppleClick(fragment: GsLoginFragment, view: View?) {
            Log.d(TAG, "appleLogin")
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                return
            }
            // This null check is what keeps the activity!! on the next call from throwing.
            if (fragment.activity == null) return
            // 启动Apple认证流程
            AppleLoginHelper.login(fragment.activity!!, fragment.loginCallback)
        }

        /**
         * TapTap登录处理
         * 核心逻辑：
         * 1. 调用TapTap认证流程
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onTaptapClick(fragment: GsLoginFragment, view: View?) {
            // The TapTap flow goes through AdStubs.checkActivity with the shared callback, without
            // an agreement check.
            AdStubs.checkActivity(fragment.requireActivity(), fragment.loginCallback)
        }

        /**
         * VK登录按钮点击事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 启动VK认证流程
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onVkClick(fragment: GsLoginFragment, view: View?) {
            // 协议同意检查
            if (fragment.checkAgreement()) {
                return
            }

            // No callback is passed. onActivityResult handles request code 1211 while showVKLogin
            // is on and reports with openType "14".
            VkLoginLauncher.start(fragment.requireActivity())
        }

        /**
         * Twitter登录按钮点击事件
         * 核心逻辑：
         * 1. 检查协议同意状态
         * 2. 初始化推特登录助手
         * 3. 触发Twitter认证流程
         *
         * @param fragment GsLoginFragment - 当前Fragment实例
         * @param view View - 被点击的视图
         */
        private fun onTwitterClick(fragment: GsLoginFragment, view: View?) {
            // 未同意协议时拦截点击事件
            if (fragment.checkAgreement()) {
                // Returning here stops before twitterHelper is read, so the lazy helper is not
                // created while the box is unchecked.
                return
            }
            // 启动Twitter认证流程
            fragment.twitterHelper.login(fragment.activity)
        }
    }
}
