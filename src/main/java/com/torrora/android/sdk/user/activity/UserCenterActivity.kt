/*
 * Shows the signed-in player's account center: profile and wallet, role id, third-party account
 * bindings, agreements, the DMA entry, a notification switch and side menu links. onCreate quits
 * with a toast when there is no session user. Otherwise it builds the screen in three steps:
 * initViews wires the fixed rows from SdkConfig, ConfigReader and init data, initSideMenu sets up
 * the side entries, and refreshBindState draws the binding rows. onResume asks the presenter to
 * reload user info. The screen redraws on an "action.userinfo_update" ActionEvent and after every
 * activity result, so bind and unbind flows started through AccountBindHelper come back into view.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.innerbean.BindItem
import com.torrora.android.sdk.innerbean.toMap
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrelia.login.AccountApi
import com.torrelia.login.AccountBindHelper
import com.sdk.login.ApiHost
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ConfigReader
import com.torrelia.login.ActionEvent
import com.torrelia.login.LoginHandler
import com.sdk.login.LogoutConfirmDialog
import com.torrelia.login.OrderInfoCache
import com.torrelia.login.SdkConfig
import com.torrelia.login.SessionDataManager
import com.torrelia.login.SwitchAccountEventLogger
import com.torrelia.login.UserInfoPresenter
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The activity acts as the presenter's View: createPresenter builds the UserInfoPresenter, and
 * onResume calls loadUserInfo on it.
 */
class UserCenterActivity : MvpBaseActivity<UserInfoPresenter>(), UserInfoPresenter.View {
    
    companion object {
        private const val TAG = "GSUserCenterAct"
        
        /**
         * Refreshes the floating view right after starting the screen; finish refreshes it again,
         * so the float view is updated both on entry and on exit.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, UserCenterActivity::class.java)
            activity.startActivity(intent)
            SDKImpl.getInstance().updateFloatView(activity)
        }
    }
    
    /**
     * Root panel of the screen. onPause hides it and so does the logout dialog; onResume and the
     * dialog callbacks show it again.
     */
    private var accountCenterRow: LinearLayout? = null
    private var userHeadImage: ImageView? = null
    private var nickNameText: TextView? = null
    private var walletBalanceText: TextView? = null
    private var roleIdText: TextView? = null
    private var copyText: TextView? = null
    private var bindStatusText: TextView? = null
    private var logoutText: TextView? = null
    private var userIdText: TextView? = null
    private var trashRow: LinearLayout? = null
    private var agreementRow: LinearLayout? = null
    private var serviceRow: LinearLayout? = null
    private var privacyRow: LinearLayout? = null
    private var opPolicyRow: LinearLayout? = null
    private var emailRow: LinearLayout? = null
    private var googleRow: LinearLayout? = null
    private var facebookRow: LinearLayout? = null
    private var appleRow: LinearLayout? = null
    private var epicRow: LinearLayout? = null
    private var steamRow: LinearLayout? = null
    private var twitterRow: LinearLayout? = null
    private var lineRow: LinearLayout? = null
    private var vkRow: LinearLayout? = null
    private var playGameRow: LinearLayout? = null
    private var naverRow: LinearLayout? = null
    private var taptapRow: LinearLayout? = null
    private var accountSideRow: LinearLayout? = null
    private var userSideRow: LinearLayout? = null
    private var gameSideRow: LinearLayout? = null
    private var roleIdRow: LinearLayout? = null
    private var giftRow: LinearLayout? = null
    private var redeemRow: LinearLayout? = null
    private var customerServiceRow: LinearLayout? = null
    private var notificationRow: LinearLayout? = null
    private var notificationCheckBox: CheckBox? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_accountcenter)
        
        // With no user data nothing is built, and the return after finish keeps initViews from
        // running without a user.
        if (SessionDataManager.getUserData() == null) {
            Log.d(TAG, "authToken is null")
            showToast(R.string.gs_common_msg_please_login)
            finish()
            return
        }
        
        // Order matters: initViews calls resourceViews, which fills every view field. initSideMenu
        // and refreshBindState read those fields and would quietly do nothing through the safe
        // calls if they ran first.
        initViews()
        initSideMenu()
        refreshBindState()
    }
    
    private fun initViews() {
        resourceViews()
        
        // hideLogout and useSwitchAccount are checked separately, so with both set the button
        // stays hidden even though its label is switched.
        if (SdkConfig.getInstance().hideLogout) {
            logoutText?.visibility = View.GONE
        }
        
        if (SdkConfig.getInstance().useSwitchAccount) {
            logoutText?.setText(getString(R.string.gs_switch_account_title_and_btn))
        }
        
        // The top back button goes through onBackPressedHandled, so it and system back both run
        // the exit callback.
        findViewById<View>(R.id.fl_finish)?.setOnClickListener { onBackButtonClick(it) }
        
        // The role row is shown and the copy listener attached only for a non-empty
        // SDKImpl.roleId. Otherwise the row keeps its layout visibility and copy does nothing.
        if (!TextUtils.isEmpty(SDKImpl.roleId)) {
            roleIdRow?.visibility = View.VISIBLE
            roleIdText?.setText(SDKImpl.roleId)
            copyText?.setOnClickListener { onCopyIdClick(it) }
        }
        
        if (SdkConfig.getInstance().showUid) {
            userIdText?.visibility = View.VISIBLE
            // A null user or uid falls back to an empty string, so the label then reads "uid: ".
            userIdText?.text = "uid: ${SessionDataManager.getUserData()?.uid ?: ""}"
        }
        
        logoutText?.setOnClickListener { onLogoutClick(it) }
        
        val dmaButton = findViewById<ViewGroup>(R.id.ll_dma)
        // Three-way choice for the DMA entry. The full option screen wins when showDmaOption is
        // set and the country is a DMA one. Otherwise the banner config screen is used when
        // showDmaBanner, comoBanner and a DMA country all hold. Otherwise the entry is hidden.
        // Example: showDmaOption false, showDmaBanner true, comoBanner true, DMA country gives the
        // banner listener.
        if (SdkConfig.getInstance().showDmaOption && ConfigReader.isDmaCountry(SessionDataManager.getInitData().countryCode)) {
            dmaButton?.visibility = View.VISIBLE
            dmaButton?.setOnClickListener { onDmaOptionClick(it) }
        } else if (SdkConfig.getInstance().showDmaBanner && SessionDataManager.getInitData().productConfig.comoBanner
            && ConfigReader.isDmaCountry(SessionDataManager.getInitData().countryCode)) {
            dmaButton?.visibility = View.VISIBLE
            dmaButton?.setOnClickListener { onDmaBannerClick(it) }
        } else {
            dmaButton?.visibility = View.GONE
        }
        
        val productConfig = SessionDataManager.getInitData().productConfig
        // Both the server product flag and the local "czPtb" config boolean must be true; if
        // either is false the entry is hidden.
        if (productConfig.czPtb && ConfigReader.getBoolean(this, "czPtb")) {
            val czptbButton = findViewById<View>(R.id.accountCenter_czptb)
            czptbButton?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener { onCzPtbClick(it) }
            }
        } else {
            findViewById<View>(R.id.accountCenter_czptb)?.visibility = View.GONE
        }
        
        // The agreement row's visibility covers both the service and privacy rows, and their
        // listeners are attached only when it is shown.
        if (ConfigReader.getBoolean(this, "AC_Agreement")) {
            agreementRow?.visibility = View.VISIBLE
            serviceRow?.setOnClickListener { onServiceAgreementClick(it) }
            privacyRow?.setOnClickListener { onPrivacyClick(it) }
        } else {
            agreementRow?.visibility = View.GONE
        }
        
        if (productConfig.openOpPolicy) {
            opPolicyRow?.visibility = View.VISIBLE
            opPolicyRow?.setOnClickListener { onOpPolicyClick(it) }
        } else {
            opPolicyRow?.visibility = View.GONE
        }
        
        // The notification row exists only on API 33 and later, where POST_NOTIFICATIONS is a
        // runtime permission; on older versions it is always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            var hasMessaging = false
            try {
                // Loading the Firebase messaging class tells whether Firebase messaging is bundled
                Class.forName("com.google.firebase.messaging.FirebaseMessagingService")
                hasMessaging = true
            } catch (e: Exception) {
                Log.d(TAG, "" + e.message)
                hasMessaging = false
            }
            
            // When the messaging class is absent, a non-empty project_id config value also counts
            // as having messaging; an exception while reading it leaves the flag false.
            if (!hasMessaging) {
                try {
                    val xpushProjectId = ConfigReader.getString(this, "ru.rustore.sdk.pushclient.project_id")
                    hasMessaging = !xpushProjectId.isEmpty()
                } catch (e: Exception) {
                    Log.d(TAG, "" + e.message)
                }
            }
            
            if (hasMessaging) {
                notificationRow?.visibility = View.VISIBLE
                val permissionResult = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                Log.d(TAG, "checkPermission $permissionResult")
                // The box is set before the listener is attached, so this first state change does
                // not call onNotificationToggled.
                notificationCheckBox?.isChecked = permissionResult == PackageManager.PERMISSION_GRANTED
                notificationCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                    onNotificationToggled(buttonView, isChecked)
                }
            } else {
                notificationRow?.visibility = View.GONE
            }
        } else {
            notificationRow?.visibility = View.GONE
        }
    }
    
    /**
     * Looks up every view field once. An id missing from the layout leaves its field null, and
     * every later use is a safe call, so that row is simply skipped.
     */
    private fun resourceViews() {
        agreementRow = findViewById(R.id.ll_agreement)
        serviceRow = findViewById(R.id.ll_service)
        privacyRow = findViewById(R.id.ll_privacy)
        opPolicyRow = findViewById(R.id.ll_yunying)
        notificationRow = findViewById(R.id.ll_notification)
        notificationCheckBox = findViewById(R.id.cb_notification)
        userHeadImage = findViewById(R.id.account_center_user_head)
        accountCenterRow = findViewById(R.id.account_center)
        logoutText = findViewById(R.id.tv_logoutAccount)
        trashRow = findViewById(R.id.ll_trash)
        roleIdText = findViewById(R.id.tv_accountCenter_role_id)
        copyText = findViewById(R.id.tv_accountCenter_copy)
        roleIdRow = findViewById(R.id.accountCenter_role_id)
        googleRow = findViewById(R.id.accountCenter_google)
        taptapRow = findViewById(R.id.accountCenter_taptap)
        naverRow = findViewById(R.id.accountCenter_naver)
        facebookRow = findViewById(R.id.accountCenter_facebook)
        appleRow = findViewById(R.id.accountCenter_apple)
        epicRow = findViewById(R.id.accountCenter_epic)
        steamRow = findViewById(R.id.accountCenter_steam)
        emailRow = findViewById(R.id.accountCenter_email)
        twitterRow = findViewById(R.id.accountCenter_twitter)
        lineRow = findViewById(R.id.accountCenter_line)
        vkRow = findViewById(R.id.accountCenter_vk)
        playGameRow = findViewById(R.id.accountCenter_play)
        accountSideRow = findViewById(R.id.ll_account_side)
        userSideRow = findViewById(R.id.ll_account_side_user)
        gameSideRow = findViewById(R.id.ll_account_side_game)
        giftRow = findViewById(R.id.ll_account_side_gift)
        redeemRow = findViewById(R.id.ll_account_side_redeem)
        customerServiceRow = findViewById(R.id.ll_custom_service)
        bindStatusText = findViewById(R.id.tv_bindStatus)
        nickNameText = findViewById(R.id.tv_nick_name)
        walletBalanceText = findViewById(R.id.tv_wallet_balance)
        userIdText = findViewById(R.id.tv_userId)
    }
    
    /**
     * Fills the wallet line and the nickname from session data. The wallet text is the label
     * string followed directly by currency and amount with no separator added. The line is only
     * ever made visible here, never hidden again.
     */
    private fun updateUserInfoViews() {
        val userCenterData = SessionDataManager.getUserCenterData()
        if (userCenterData != null) {
            Log.d(TAG, "showWallet " + userCenterData.showWallet)
            if (userCenterData.showWallet) {
                walletBalanceText?.text = getString(R.string.gs_user_label_balance) +
                        userCenterData.currency + userCenterData.amountBalance
                walletBalanceText?.visibility = View.VISIBLE
            }
        }
        
        // The nickname is written only while the text is blank, so the first non-null username
        // stays and later calls leave it alone.
        if (nickNameText?.text.toString().isBlank()) {
            val userData = SessionDataManager.getUserData()
            if (userData != null) {
                val username = userData.username
                if (username != null) {
                    nickNameText?.text = username
                }
            }
        }
    }
    
    /**
     * Sets up the side menu entries from init data and SDKImpl settings; called once from
     * onCreate.
     */
    private fun initSideMenu() {
        gameSideRow?.let {
            // Passes the game side row to OrderInfoCache.attachCustomView under the key
            // "user_center_custom_btn1", as the "view" entry of the map.
            OrderInfoCache.getInstance().attachCustomView("user_center_custom_btn1", this, mapOf("view" to it))
        }
        
        redeemRow?.let { row ->
            val initData = SessionDataManager.getInitData()
            // Shown only when showDiscount is exactly true, so null init data hides it. The click
            // listener is attached either way.
            row.visibility = if (initData?.showDiscount == true) View.VISIBLE else View.GONE
            row.setOnClickListener { onRedeemClick(it) }
        }
        
        // The gift row is hidden when the custom link is empty or initCZurl is not true. Its
        // listener is still set below, but a gone row takes no clicks.
        if (TextUtils.isEmpty(SDKImpl.customLink) || SessionDataManager.getInitData()?.productConfig?.initCZurl != true) {
            giftRow?.visibility = View.GONE
        }
        
        // The user side entry is always hidden.
        userSideRow?.visibility = View.GONE
        giftRow?.setOnClickListener { onCustomLinkClick(it) }
        customerServiceRow?.visibility = if (SessionDataManager.getInitData().productConfig.useServiceCenter) View.VISIBLE else View.GONE
        customerServiceRow?.setOnClickListener { onCustomerServiceClick(it) }
    }
    
    /**
     * Builds the redeem page URL. A JSON object with productCode and uid is Base64-encoded with
     * NO_WRAP so no line break lands in the query, then URL-encoded because Base64 output can hold
     * '+', '/' and '='. The sign is the MD5 of "productCode=<code>&uid=<uid>&" followed by a fixed
     * suffix, the same two values as in the JSON and in that order.
     */
    private fun buildRedeemUrl(): String {
        Log.d(TAG, "start load RedeemCode.")
        var obj = JSONObject()
        try {
            obj.put("productCode", SessionDataManager.getExtraData())
            obj.put("uid", SessionDataManager.getUserData()?.uid)
        } catch (e: Exception) {}
        
        val sign = ConfigReader.getMD5Str("productCode=${SessionDataManager.getExtraData()}&uid=${SessionDataManager.getUserData()?.uid}&REDEEM_SIGN_KEY")
        val dataEncode = URLEncoder.encode(String(Base64.encode(obj.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8), "UTF-8")
        return "${ApiHost.BASE_URL}/secent/uorderCent?clientLang=${ConfigReader.getClientLang()}&data=$dataEncode&sign=$sign"
    }
    
    /**
     * Redraws every binding row, the head icon, the trash entry and the reward hint. It runs on
     * create, on each userinfo_update event and after every activity result; each call resets
     * visibility, texts and listeners, so repeating it is harmless.
     */
    private fun refreshBindState() {
        updateUserInfoViews()
        // Each login-type row's visibility comes straight from the static InitData show flags.
        emailRow?.visibility = if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        googleRow?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        facebookRow?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        twitterRow?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        lineRow?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        appleRow?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        epicRow?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE
        steamRow?.visibility = if (InitData.showSteamLogin) View.VISIBLE else View.GONE
        // These three rows have no cached field and are looked up on every refresh.
        findViewById<View>(R.id.accountCenter_tiktok)?.let {
            it.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.accountCenter_kakao)?.let {
            it.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.accountCenter_telegram)?.let {
            it.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        }
        naverRow?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        vkRow?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        playGameRow?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapRow?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        
        val userData = SessionDataManager.getUserData()
        // The head icon is picked by openType as a string. A null user gives "null" and so the
        // default icon. Example: openType 8 becomes "8", which gives the Google icon.
        val headImage = when (userData?.openType.toString()) {
            "6" -> R.drawable.hw_icon_1_facebook
            "8" -> R.drawable.hw_icon_1_google
            "9" -> R.drawable.hw_icon_1_naver
            "10" -> R.drawable.hw_icon_1_twitter
            "11" -> R.drawable.hw_icon_1_line
            "16" -> R.drawable.hw_icon_1_apple
            "21" -> R.drawable.hw_icon_1_taptap
            else -> R.drawable.account_center_head_default
        }
        
        userHeadImage?.setImageResource(headImage)
        
        // The listener is always attached; the row is hidden when either the SDK config or
        // SdkConfig disables trash accounts.
        trashRow?.setOnClickListener { onTrashAccountClick(it) }
        if (SDKImpl.getInstance().getConfig().disableTrashAccount() || SdkConfig.getInstance().hideTrashAccount) {
            trashRow?.visibility = View.GONE
        } else {
            trashRow?.visibility = View.VISIBLE
        }
        
        // Guests get the red tip and their status text is left untouched. Other users get the
        // "bound" label and no tip.
        if (SessionDataManager.getUserData()?.isGuest == true) {
            findViewById<View>(R.id.iv_red_tips)?.visibility = View.VISIBLE
        } else {
            bindStatusText?.setText(getString(R.string.gs_user_label_bound))
            findViewById<View>(R.id.iv_red_tips)?.visibility = View.GONE
        }
        
        // Only bind items whose bid appears in init loginTypes count. Example: loginTypes holds
        // "8" and "6", Google is bound and Facebook is not, so allBound is false and the reward
        // hint shows. Missing bind info leaves allBound true, which hides the hint.
        var allBound = true
        val bindInfo = SessionDataManager.getUserData()?.bindInfo
        if (bindInfo != null) {
            val infoMap = bindInfo.toMap()
            if (infoMap != null) {
                for (bindItem in infoMap.values) {
                    if (bindItem != null && SessionDataManager.getInitData().loginTypes.contains(bindItem.bid.toString())) {
                        Log.d(TAG, "bindInfo ${bindItem.bid},isBind ${bindItem.isBind}")
                        if (!bindItem.isBind) {
                            allBound = false
                        }
                    }
                }
            }
        }
        
        findViewById<View>(R.id.tv_bind_reward)?.visibility = if (allBound) View.GONE else View.VISIBLE
        
        // Each call passes the display label, the type code that AccountBindHelper receives on
        // click, the bind item and the two text views. The codes match the openType values used
        // for the head icon, such as "8" for Google.
        val bindInfoData = SessionDataManager.getUserData()?.bindInfo
        bindAccountRow(getString(R.string.gs_user_item_email), "13", bindInfoData?.bindEmail,
            findViewById(R.id.tv_email), findViewById(R.id.tv_email_bind))
        bindAccountRow("Google", "8", bindInfoData?.bindGoogle,
            findViewById(R.id.tv_googleplus), findViewById(R.id.tv_googleplus_bind))
        bindAccountRow("Facebook", "6", bindInfoData?.bindFB,
            findViewById(R.id.tv_facebook), findViewById(R.id.tv_facebook_bind))
        bindAccountRow("Apple", "16", bindInfoData?.signApple,
            findViewById(R.id.tv_apple), findViewById(R.id.tv_apple_bind))
        bindAccountRow("Naver", "9", bindInfoData?.bindNaver,
            findViewById(R.id.tv_naver), findViewById(R.id.tv_naver_bind))
        bindAccountRow("Twitter", "10", bindInfoData?.bindTwitter,
            findViewById(R.id.tv_twitter), findViewById(R.id.tv_twitter_bind))
        bindAccountRow("Line", "11", bindInfoData?.bindLine,
            findViewById(R.id.tv_line), findViewById(R.id.tv_line_bind))
        bindAccountRow("VK", "14", bindInfoData?.bindVK,
            findViewById(R.id.tv_vk), findViewById(R.id.tv_vk_bind))
        bindAccountRow("Play Game", "17", bindInfoData?.bindPlay,
            findViewById(R.id.tv_play), findViewById(R.id.tv_play_bind))
        bindAccountRow("TapTap", "21", bindInfoData?.bdTapTap,
            findViewById(R.id.tv_taptap), findViewById(R.id.tv_taptap_bind))
        bindAccountRow("TikTok", "27", bindInfoData?.bdTiktok,
            findViewById(R.id.tv_tiktok), findViewById(R.id.tv_tiktok_bind))
        bindAccountRow("KaKao", "31", bindInfoData?.bdKakao,
            findViewById(R.id.tv_kakao), findViewById(R.id.tv_kakao_bind))
        bindAccountRow("Telegram", "32", bindInfoData?.bdTelegram,
            findViewById(R.id.tv_telegram), findViewById(R.id.tv_telegram_bind))
        bindAccountRow("Epic", "33", bindInfoData?.bdEpic,
            findViewById(R.id.tv_epic), findViewById(R.id.tv_epic_bind))
        bindAccountRow("Steam", "39", bindInfoData?.bdSteam,
            findViewById(R.id.tv_steam), findViewById(R.id.tv_steam_bind))
        
        // LoginHandler is notified at the end of every refresh, after all rows are drawn.
        LoginHandler.onActivityReady(this)
    }
    
    /**
     * Draws one binding row in two passes. First come the label and either bind or unbind with the
     * default AccountBindHelper listener. Then, for bound items, those are overridden by the
     * email-specific or disableUnbind behaviour.
     */
    private fun bindAccountRow(label: String, type: String, bindItem: BindItem?, labelView: TextView?, actionView: TextView?) {
        labelView?.text = label
        
        if (bindItem != null && bindItem.isBind) {
            if (!bindItem.otherAccountName.isBlank()) {
                var account = bindItem.otherAccountName
                // Long linked names are cut to 15 characters plus "...". A 20-character name shows
                // its first 15 characters, so the label reads "Google ( <15 chars>... )".
                if (account.length > 15) {
                    account = account.substring(0, 15) + "..."
                }
                labelView?.text = "$label ( $account )"
            }
            actionView?.setText(getString(R.string.gs_user_btn_unbind))
        } else {
            actionView?.setText(getString(R.string.gs_user_btn_bind))
        }
        
        // The listener captures this bindItem and type; the branches below replace it for bound
        // email rows and for the disableUnbind case.
        actionView?.setOnClickListener { onBindItemClick(bindItem, type, it) }
        
        if (bindItem != null && bindItem.isBind) {
            // The check uses the item's bid, not the type argument. A bound email row offers a
            // password change. When "ChangeBindEmail" is set, it offers an email change instead
            // and reveals a separate change-password row.
            if (bindItem.bid.toString() == "13") {
                actionView?.setText(R.string.gs_user_btn_change_password)
                actionView?.setOnClickListener { onChangePwdRowClick(it) }
                if (ConfigReader.getBoolean(this, "ChangeBindEmail")) {
                    actionView?.setText(R.string.gs_user_btn_change_email)
                    actionView?.setOnClickListener { onChangeEmailClick(it) }
                    findViewById<View>(R.id.ll_change_pwd)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.tv_change_pwd)?.setOnClickListener { onChangePwdClick(it) }
                }
            } else if (SdkConfig.getInstance().disableUnbind) {
                actionView?.setText(R.string.gs_user_btn_bound)
                actionView?.setOnClickListener(null)
            }
        }
    }
    
    /**
     * Only forwards to the superclass.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(enterAnim, exitAnim)
    }
    
    /**
     * The presenter's result arrives later through onUserValid, onUserInfoError or an ActionEvent.
     */
    override fun onResume() {
        super.onResume()
        accountCenterRow?.visibility = View.VISIBLE
        presenter.loadUserInfo()
    }
    
    override fun onPause() {
        super.onPause()
        accountCenterRow?.visibility = View.GONE
    }
    
    /**
     * Runs on the main thread via the event bus. Both handled types dismiss the loading indicator,
     * such as the one shown for request 506; any other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdateEvent(event: ActionEvent) {
        when (event.type) {
            "action.userinfo_update" -> {
                dismissLoading()
                refreshBindState()
            }
            "action.show_alert" -> {
                dismissLoading()
                val builder = AlertDialog.Builder(this@UserCenterActivity)
                builder.setTitle(R.string.gs_common_title_notification)
                builder.setMessage(event.message)
                builder.setPositiveButton(R.string.gs_common_btn_ok, null)
                val dialog = builder.create()
                // Outside touches do not close the dialog; only the OK button, which has no
                // listener of its own, dismisses it.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseEvent(event: CloseEvent) {
        finish()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        
        // The superclass runs first. Whatever the code or result, including cancelled and unlisted
        // requests, refreshBindState runs at the end.
        when (requestCode) {
            506 -> {
                // Only an OK result with data is forwarded. The loading indicator shown here is
                // dismissed when the following ActionEvent arrives.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        showLoading("")
                        LoginHandler.onActivityResult(this@UserCenterActivity, requestCode, resultCode, data)
                    } else {
                        Log.e(TAG, "onActivityResult data is null")
                    }
                }
            }
            // Codes 507 and 510 go to the bind-result handler; 511 and 5071 go to the
            // unbind-result handler.
            507, 510 -> {
                AccountBindHelper.handleBindResult(resultCode, data)
            }
            511 -> {
                AccountBindHelper.handleUnbindResult(resultCode, data)
            }
            5071 -> {
                AccountBindHelper.handleUnbindResult(resultCode, data)
            }
            // 11111 is the request code openNotificationSettings uses. On return the permission is
            // read again so the checkbox matches it, but only while the notification row is
            // visible.
            11111 -> {
                if (notificationRow != null && notificationRow?.visibility == View.VISIBLE) {
                    val permissionResult = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                    Log.d(TAG, "checkPermission $permissionResult")
                    notificationCheckBox?.isChecked = permissionResult == PackageManager.PERMISSION_GRANTED
                }
            }
        }
        
        refreshBindState()
    }
    
    /**
     * System back and the top back button both end here. The screen finishes first, then the
     * user-center exit callback runs.
     */
    override fun onBackPressedHandled(): Boolean {
        finish()
        CallbackRegistry.getUserCenterCallback().onexitUserCenter()
        return true
    }
    
    /**
     * Event bus marker with no fields; subscribing to it lets other code close this screen.
     */
    class CloseEvent
    
    /**
     * Does nothing without a user. Switch-account mode logs the click and opens the switch screen.
     * Otherwise a logout confirm dialog opens with the root panel hidden, and
     * AccountActionListener brings the panel back when the dialog ends.
     */
    private fun onLogoutClick(view: View) {
        if (SessionDataManager.getUserData() == null) return
        
        if (SdkConfig.getInstance().useSwitchAccount) {
            SwitchAccountEventLogger.logClickSwitch()
            SwitchAccountActivity.start(this@UserCenterActivity)
        } else {
            val listener = AccountActionListener(this)
            val dialog = LogoutConfirmDialog(this@UserCenterActivity, true, listener)
            accountCenterRow?.visibility = View.GONE
            dialog.showDialog()
        }
    }
    
    private fun onCopyIdClick(view: View) {
        Log.d(TAG, "copy btn")
        // Copies SDKImpl.roleId to the clipboard as plain text under the clip label "Label".
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", SDKImpl.roleId)
        clipboard.setPrimaryClip(clip)
        showToast(getString(R.string.hw_accountCenter_copy_success))
    }
    
    private fun onDmaOptionClick(view: View) {
        DMAOptionUserCenterActivity.start(this)
    }
    
    private fun onDmaBannerClick(view: View) {
        DMAOptionUI2ConfigActivity.start(this)
    }
    
    private fun onTrashAccountClick(view: View) {
        SDKImpl.getInstance().openTrashAccount(this@UserCenterActivity)
    }
    
    private fun onChangePwdClick(view: View) {
        ChangePwdActivity.start(this)
    }
    
    private fun onChangeEmailClick(view: View) {
        EmailBindChangeActivity.start(this)
    }
    
    private fun onBackButtonClick(view: View) {
        onBackPressedHandled()
    }
    
    private fun onRedeemClick(view: View) {
        Log.d(TAG, "redeem final url")
        // The URL is rebuilt on every tap, so it always uses the current session uid and product
        // code.
        WebActivity.start(this@UserCenterActivity, getString(R.string.gs_user_btn_redeem_code), buildRedeemUrl())
    }
    
    private fun onCzPtbClick(view: View) {
        val productCode = SessionDataManager.getExtraData()
        val authToken = SessionDataManager.getAuthToken()
        val clientLang = ConfigReader.getClientLang()
        val channelCode = SessionDataManager.getLocale()
        // Values are inserted by String.format as-is, so a null value appears as the text "null"
        // in the query.
        val url = String.format("%s/secent/czPtb?productCode=%s&authToken=%s&clientLang=%s&channelCode=%s",
            ApiHost.BASE_URL, productCode, authToken, clientLang, channelCode)
        WebActivity.start(this@UserCenterActivity, "", url)
    }
    
    /**
     * Opens the cached privacy URL when present. Otherwise it only starts
     * AccountApi.loadAgreement, and this tap opens no page.
     */
    private fun onPrivacyClick(view: View) {
        val agreement = SessionDataManager.getAgreement()
        if (agreement != null) {
            val url = agreement.privacy
            if (url != null) {
                WebActivity.start(this@UserCenterActivity, getString(R.string.qg_agreement_policy), url)
                return
            }
        }
        AccountApi.loadAgreement()
    }
    
    /**
     * Same pattern as the privacy row, using the agreement's opPolicy URL.
     */
    private fun onOpPolicyClick(view: View) {
        val agreement = SessionDataManager.getAgreement()
        if (agreement != null) {
            val url = agreement.opPolicy
            if (url != null) {
                WebActivity.start(this@UserCenterActivity, getString(R.string.qg_agreement_yunying), url)
                return
            }
        }
        AccountApi.loadAgreement()
    }
    
    private fun onNotificationToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        // The box set back to the permission's state on returning from the settings opens nothing.
        if (isChecked != (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
            openNotificationSettings(this@UserCenterActivity)
        }
    }
    
    /**
     * First tries the app notification settings screen for this package. If starting it throws, it
     * falls back to the app details screen. Both use request code 11111, so returning from either
     * re-syncs the checkbox.
     */
    fun openNotificationSettings(context: Activity) {
        try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
            context.startActivityForResult(intent, 11111)
        } catch (e: Exception) {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivityForResult(intent, 11111)
        }
    }
    
    /**
     * Same pattern as the privacy row, using the agreement's service URL.
     */
    private fun onServiceAgreementClick(view: View) {
        val agreement = SessionDataManager.getAgreement()
        if (agreement != null) {
            val url = agreement.agreement
            if (url != null) {
                WebActivity.start(this@UserCenterActivity, getString(R.string.qg_agreement_service), url)
                return
            }
        }
        AccountApi.loadAgreement()
    }
    
    private fun onChangePwdRowClick(view: View) {
        ChangePwdActivity.start(this)
    }
    
    /**
     * Opens SDKImpl.customLink with an empty title.
     */
    private fun onCustomLinkClick(view: View) {
        WebActivity.start(this@UserCenterActivity, "", SDKImpl.customLink)
    }
    
    /**
     * Customer service is handed to whatever callback is registered in CallbackRegistry.
     */
    private fun onCustomerServiceClick(view: View) {
        CallbackRegistry.getCustomerServiceCallback().onCustomerServiceClicked()
    }
    
    /**
     * A null bind item counts as unbound, so the helper starts the bind flow for that type.
     */
    private fun onBindItemClick(bindItem: BindItem?, type: String, view: View) {
        AccountBindHelper.launchBindActivity(this@UserCenterActivity, bindItem?.isBind ?: false, type)
    }
    
    /**
     * Callback for the logout dialog. Both outcomes restore the root panel. Success also logs out,
     * using SDKImpl's current activity rather than this screen.
     */
    class AccountActionListener(private val activity: UserCenterActivity) : LogoutConfirmDialog.Callback {
        
        override fun onSuccess() {
            activity.accountCenterRow?.visibility = View.VISIBLE
            SDKImpl.getInstance().logout(SDKImpl.getInstance().getActivity())
        }
        
        override fun onDismissed() {
            activity.accountCenterRow?.visibility = View.VISIBLE
        }
    }
    
    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter(this)
    }
    
    override fun onUserInfoError(string: String) {
    }
    
    /**
     * Only the wallet and nickname are refreshed here; the binding rows are redrawn through
     * refreshBindState instead.
     */
    override fun onUserValid() {
        updateUserInfoViews()
    }
    
    /**
     * Every finish path, including the no-user guard in onCreate, also refreshes the floating
     * view.
     */
    override fun finish() {
        super.finish()
        SDKImpl.getInstance().updateFloatView(this)
    }
}
