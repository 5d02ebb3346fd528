/*
 * Starts the third-party sign-in chosen by the openType extra and binds the resulting account to
 * the logged-in user through ThirdBindPresenter. Every provider helper reports to one shared
 * ThirdBindCallback. On success it asks the presenter to bind, and the presenter's outcome comes
 * back through onBindSuccess or onBindFailed; cancel and error go straight to deliverResult.
 * Results from provider screens reach onActivityResult, which forwards them to the helpers and
 * turns the VK and TikTok request codes into callback calls. A MessageWrap from the event bus
 * starts a bind directly.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrelia.login.AppleLoginHelper
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DialogHelper
import com.torrelia.login.FacebookManager
import com.torrelia.login.GoogleLoginManager
import com.torrelia.login.LineLoginHelper
import com.torrelia.login.LoginCallback
import com.gamesdk.login.MessageWrap
import com.torrelia.login.NaverLoginHelper
import com.torrelia.login.PlayGamesManager
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.AdStubs
import com.gamesdk.login.ThirdBindPresenter
import com.torrelia.login.TikTokLoginHelper
import com.torrelia.login.ToastHelper
import com.torrelia.login.TwitterLoginHelper
import com.torrelia.login.VkLoginLauncher
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.SteamLoginActivity

class ThirdBindActivity : MvpBaseActivity<ThirdBindPresenter>(), ThirdBindPresenter.BindView {
    private var facebookHelper: FacebookManager? = null
    /**
     * Built on first use and shared by every helper, so each provider's outcome lands in the same
     * ThirdBindCallback.
     */
    private val callback: LoginCallback by lazy { createCallback(this) }
    private var lineHelper: LineLoginHelper? = null
    private var twitterHelper: TwitterLoginHelper? = null
    private var naverHelper: NaverLoginHelper? = null

    /**
     * Read from the intent in onCreate and copied into the result as loginType. It stays empty
     * when the activity exits before that point, as it does when no user is logged in.
     */
    private var openType: String = ""
    /**
     * When false, no toast or dialog is shown and every result is delivered at once.
     */
    private var showToast: Boolean = true

    override fun createPresenter(): ThirdBindPresenter {
        return ThirdBindPresenter(this)
    }

    /**
     * The helper is built and given the callback only on the first call, then reused.
     * onActivityResult forwards results to it only after it exists. bindNaver, bindTwitter and
     * bindLine follow the same pattern.
     */
    private fun bindFacebook() {
        if (facebookHelper == null) {
            val facebookManager = FacebookManager()
            facebookManager.init(callback)
            facebookHelper = facebookManager
        }

        facebookHelper?.login(this)
    }

    private fun bindApple() {
        Log.d("GSThirdBindAct", "bindApple")
        AppleLoginHelper.login(this, callback)
    }

    private fun bindGoogle() {
        Log.d("GSThirdBindAct", "bindGoogle")
        GoogleLoginManager.signIn(this, callback)
    }

    private fun bindNaver() {
        Log.d("GSThirdBindAct", "bindNaver")
        if (naverHelper == null) {
            val naverLoginHelper = NaverLoginHelper()
            naverLoginHelper.init(this, callback)
            naverHelper = naverLoginHelper
        }
        naverHelper?.login(this)
    }

    private fun bindTwitter() {
        Log.d("GSThirdBindAct", "bindTwitter")
        if (twitterHelper == null) {
            val twitterLoginHelper = TwitterLoginHelper()
            twitterLoginHelper.init(this, callback)
            twitterHelper = twitterLoginHelper
        }
        twitterHelper?.login(this)
    }

    private fun bindLine() {
        Log.d("GSThirdBindAct", "bindLine")
        if (lineHelper == null) {
            val lineLoginHelper = LineLoginHelper()
            lineLoginHelper.init(this, callback)
            lineHelper = lineLoginHelper
        }
        lineHelper?.login(this)
    }

    private fun bindVk() {
        Log.d("GSThirdBindAct", "bindVk")
        VkLoginLauncher.start(this)
    }

    private fun bindPlayGame() {
        Log.d("GSThirdBindAct", "bindPlayGame")
        PlayGamesManager.signIn(this, callback)
    }

    private fun bindTapTap() {
        Log.d("GSThirdBindAct", "bindTapTap")
        AdStubs.checkActivity(this, callback)
    }

    private fun bindTikTok() {
        Log.d("GSThirdBindAct", "bindTikTok")
        TikTokLoginHelper.login(this)
    }

    private fun bindKakao() {
        Log.d("GSThirdBindAct", "bindKakao")
    }

    private fun bindEpic() {
        Log.d("GSThirdBindAct", "bindEpic")
        EpicLoginAct.startEpicLogin(this)
    }

    /**
     * The single exit for every outcome. It notifies CallbackRegistry.userBindListener when one is
     * set, then returns the same code and message to the caller and finishes the activity.
     */
    private fun deliverResult(code: Int, msg: String?) {
        if (CallbackRegistry.userBindListener != null) {
            CallbackRegistry.userBindListener!!.onResult(code, msg)
        }
        // The same result for the screen that started this one (the user centre hands it to AccountBindHelper).
        val data = Intent().putExtra("loginType", openType).putExtra("bindAccountName", msg)
            .putExtra(KEY_ERROR_CODE, code).putExtra(KEY_ERROR_MSG, msg)
        // A code of 1 gives RESULT_OK and -1 gives RESULT_CANCELED. Any other code gives
        // RESULT_FAILED, for example -2 (not logged in), -3 (unknown type) or -4 (callback error).
        setResult(if (code == 1) RESULT_OK else if (code == -1) RESULT_CANCELED else RESULT_FAILED, data)
        finish()
    }

    override fun onBindSuccess(result: String, otherAccountName: String) {
        dismissLoading()
        if (showToast) {
            ToastHelper.showToast(this, getString(R.string.gs_user_toast_bind_success))
        }
        // The other account's name becomes the result message, so the caller reads it from
        // bindAccountName as well as from the message extra.
        deliverResult(1, otherAccountName)
    }

    override fun onBindFailed(sdkException: SdkException) {
        Log.d("GSThirdBindAct", "bindThirdLoginFailed")
        dismissLoading()
        // With toasts on, the result is delivered from the dialog's callback rather than at once,
        // so the activity stays open until then.
        if (showToast) {
            DialogHelper.showMessageDialog(
                this,
                getString(R.string.gs_common_title_notification),
                sdkException.errorMessage
            ) { deliverResult(sdkException.code, sdkException.errorMessage) }
        } else {
            deliverResult(sdkException.code, sdkException.errorMessage)
        }
    }

    /**
     * Called by the event bus on the main thread, as the annotation asks. It skips the provider
     * sign-in and binds with the credentials already carried by the MessageWrap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageWrap: MessageWrap) {
        showLoading()
        presenter.bindAccount(
            messageWrap.uid,
            messageWrap.userName,
            messageWrap.openType,
            messageWrap.accessToken,
            messageWrap.appToken
        )
    }

    /**
     * Every result is offered to each helper created so far and to the Steam and Google handlers,
     * and is then checked against the two request codes below. No branch here stops the others.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (facebookHelper != null) {
            facebookHelper!!.handleActivityResult(requestCode, resultCode, data)
        }

        if (twitterHelper != null) {
            twitterHelper!!.handleActivityResult(requestCode, resultCode, data)
        }

        if (lineHelper != null) {
            lineHelper!!.handleActivityResult(requestCode, resultCode, data)
        }

        SteamLoginActivity.handleActivityResult(requestCode, resultCode, data, callback)

        // gms
        GoogleLoginManager.handleActivityResult(this, requestCode, resultCode, data)

        // vk
        if (requestCode == 1211) {
            // Any other code counts as a failure.
            if (resultCode == RESULT_OK) {
                // If the uid extra is missing, the default of -1 is used.
                val vkUid = data?.getLongExtra("uid", -1)
                val vkToken = data?.getStringExtra("token")
                Log.d("GSThirdBindAct", "vk login success uid=" + vkUid)
                // Reports under openType "14", the same value that onCreate routes to bindVk.
                callback.onSuccess(vkUid.toString(), "", vkToken, "", "14")
            } else if (resultCode == RESULT_CANCELED) {
                callback.onCancel("14")
            } else {
                callback.onFailed("14", data?.getStringExtra("error") ?: "")
            }
        }

        // tiktok
        if (requestCode == 1024) {
            if (resultCode == RESULT_OK) {
                val ttToken = data?.getStringExtra("Access_Token")
                val ttVerifier = data?.getStringExtra("Code_Verifier")
                Log.d("GSThirdBindAct", "tiktok login success")
                // The access token and code verifier fill the accessToken and appToken slots,
                // under openType "27", the value that onCreate routes to bindTikTok.
                callback.onSuccess("null", "", ttToken, ttVerifier, "27")
            } else if (resultCode == RESULT_CANCELED) {
                callback.onCancel("27")
            } else {
                callback.onFailed("27", data?.getStringExtra("error") ?: "")
            }
        }
    }

    /**
     * This screen does not unbind, so the unbind callbacks of BindView do nothing.
     */
    override fun onUnbindSuccess(result: String) {}

    override fun onUnbindFailed(sdkException: SdkException) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // 优先判断登录态
        if (!SessionDataManager.isLoggedIn()) {
            // With no session, no provider is started. Code -2 maps to RESULT_FAILED, and the
            // return keeps the rest of onCreate from running after finish.
            deliverResult(-2, "not login")
            return
        }

        openType = intent.getStringExtra("openType") ?: ""
        showToast = intent.getBooleanExtra("showToast", true)

        // Each known openType string starts exactly one provider. "39" opens the Steam screen,
        // whose result returns through onActivityResult. Any other value, including a missing
        // extra read as empty, ends with -3.
        if ("6" == openType) {
            bindFacebook()
        } else if ("8" == openType) {
            bindGoogle()
        } else if ("9" == openType) {
            bindNaver()
        } else if ("10" == openType) {
            bindTwitter()
        } else if ("11" == openType) {
            bindLine()
        } else if ("16" == openType) {
            bindApple()
        } else if ("17" == openType) {
            bindPlayGame()
        } else if ("33" == openType) {
            bindEpic()
        } else if ("14" == openType) {
            bindVk()
        } else if ("21" == openType) {
            bindTapTap()
        } else if ("27" == openType) {
            bindTikTok()
        } else if ("31" == openType) {
            bindKakao()
        } else if ("39" == openType) {
            SteamLoginActivity.start(this)
        } else {
            deliverResult(-3, "type error")
        }
    }

    companion object Launcher {
        fun start(
            activity: Activity,
            openType: String,
            showToast: Boolean
        ) {
            val intent = Intent(activity, ThirdBindActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("showToast", showToast)
            activity.startActivityForResult(intent, 510)
        }

        /**
         * These accessors let ThirdBindCallback, a separate class, read the toast flag and the
         * presenter and end the activity through its private members.
         */
        fun isShowToast(activity: ThirdBindActivity): Boolean {
            return activity.showToast
        }

        fun getPresenter(activity: ThirdBindActivity): ThirdBindPresenter {
            return activity.presenter
        }

        fun deliverResult(activity: ThirdBindActivity, code: Int, msg: String?) {
            activity.deliverResult(code, msg)
        }

        private fun createCallback(activity: ThirdBindActivity): ThirdBindCallback {
            return ThirdBindCallback(activity)
        }
    }
}
