/*
 * Checks whether a third-party account is already bound. It signs the user in with the platform
 * chosen by the openType extra, passes the resulting uid to the ThirdPartyBindChecker presenter,
 * and reports the answer. Sign-in results reach one shared BindCheckCallback, whether they come
 * from a helper, from onActivityResult for TikTok and VK, or from an EventBus event. The endings
 * in this class go through finishWithResult, which notifies the registered CheckThirdBindListener
 * and closes the screen. The listener sees 1 for bound, 0 for not bound, -1 for cancel, -2 for a
 * sign-in error, or the presenter's own code from onError.
 */
package com.torrora.android.sdk.user.activity

import com.gamesdk.login.MessageWrap
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrelia.login.AppleLoginHelper
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.FacebookManager
import com.torrelia.login.GoogleLoginManager
import com.torrelia.login.LineLoginHelper
import com.torrelia.login.LoginCallback
import com.torrelia.login.NaverLoginHelper
import com.torrelia.login.PlayGamesManager
import com.gamesdk.login.TapTapLoginHelper
import com.torrelia.login.ThirdPartyBindChecker
import com.torrelia.login.TikTokLoginHelper
import com.torrelia.login.TwitterLoginHelper
import com.torrelia.login.VkLoginLauncher

class CheckThirdBindHelpActivity : MvpBaseActivity<ThirdPartyBindChecker>(), ThirdPartyBindChecker.BindCheckView {
    private val tag: String = "GSCheckBindHelpAct"
    /**
     * Created on first use and then reused, so every helper and the result handlers report to the
     * same callback instance.
     */
    private val callback: LoginCallback by lazy { BindCheckCallback(this) }
    /**
     * The Twitter, Facebook, Naver and Line helpers are kept in fields because onActivityResult
     * forwards results to them; the other platforms are reached through static entry points.
     */
    private var twitterHelper: TwitterLoginHelper? = null
    private var facebookHelper: FacebookManager? = null
    private var naverHelper: NaverLoginHelper? = null
    private var lineHelper: LineLoginHelper? = null

    companion object {
        fun start(activity: Activity, openType: String) {
            val intent: Intent = Intent(activity, CheckThirdBindHelpActivity::class.java)
            intent.putExtra("openType", openType)
            activity.startActivityForResult(intent, 509)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.qg_activity_main)
        // openType selects the third-party platform whose binding is checked
        val type: String = this.getIntent().getStringExtra("openType") ?: ""
        // An openType that matches none of these branches starts no sign-in, and the screen stays
        // open without reporting anything.
        if ("6" == type) {
            this.bindFacebook()
        } else if ("16" == type) {
            this.bindApple()
        } else if ("8" == type) {
            this.bindGoogle()
        } else if ("9" == type) {
            this.bindNaver()
        } else if ("10" == type) {
            this.bindTwitter()
        } else if ("11" == type) {
            this.bindLine()
        } else if ("14" == type) {
            this.bindVk()
        } else if ("17" == type) {
            this.bindPlayGame()
        } else if ("21" == type) {
            this.bindTapTap()
        } else if ("27" == type) {
            this.bindTikTok()
        } else if ("31" == type) {
            this.bindKakao()
        } else if ("33" == type) {
            this.bindEpic()
        }
    }

    /**
     * Only logs; no sign-in starts and no result is reported for type 31.
     */
    private fun bindKakao() {
        Log.d(this.tag, "bindKakao")
    }

    private fun bindLine() {
        Log.d(this.tag, "bindLine")
        // The helper is created and initialised with the callback only once; later calls reuse it
        // and just start login again.
        if (this.lineHelper == null) {
            val lineLoginHelper = LineLoginHelper()
            lineLoginHelper.init(this, this.callback)
            this.lineHelper = lineLoginHelper
        }
        this.lineHelper?.login(this)
    }

    private fun bindTwitter() {
        Log.d(this.tag, "bindTwitter")
        if (this.twitterHelper == null) {
            val twitterLoginHelper = TwitterLoginHelper()
            twitterLoginHelper.init(this, this.callback)
            this.twitterHelper = twitterLoginHelper
        }
        this.twitterHelper?.login(this)
    }

    private fun bindVk() {
        Log.d(this.tag, "bindVk")
        VkLoginLauncher.start(this)
    }

    private fun bindTapTap() {
        Log.d(this.tag, "bindTapTap")
        TapTapLoginHelper.signIn(this, this.callback)
    }

    private fun bindNaver() {
        Log.d(this.tag, "bindNaver")
        if (this.naverHelper == null) {
            val naverHelper = NaverLoginHelper()
            naverHelper.init(this, this.callback)
            this.naverHelper = naverHelper
        }
        this.naverHelper?.login(this)
    }

    private fun bindFacebook() {
        if (this.facebookHelper == null) {
            val facebookHelper = FacebookManager()
            facebookHelper.init(this.callback)
            this.facebookHelper = facebookHelper
        }
        this.facebookHelper?.login(this)
    }

    private fun bindGoogle() {
        Log.d(this.tag, "bindGoogle")
        GoogleLoginManager.signIn(this, this.callback)
    }

    private fun bindApple() {
        Log.d(this.tag, "bindApple")
        AppleLoginHelper.login(this, this.callback)
    }

    private fun bindEpic() {
        Log.d(this.tag, "bindEpic")
        EpicLoginAct.startEpicLogin(this)
    }

    private fun bindTikTok() {
        Log.d(this.tag, "bindTikTok")
        TikTokLoginHelper.login(this)
    }

    private fun bindPlayGame() {
        Log.d(this.tag, "bindPlayGame")
        PlayGamesManager.signIn(this, this.callback)
    }

    override fun onError(code: Int, error: String) {
        this.finishWithResult(code, error)
    }

    /**
     * Code 1 with "bound" and code 0 with "not bound" let the listener tell the two presenter
     * answers apart.
     */
    override fun onAlreadyBound() {
        this.finishWithResult(1, "bound")
    }

    override fun onNotBound() {
        this.finishWithResult(0, "not bound")
    }

    override fun createPresenter(): ThirdPartyBindChecker {
        return ThirdPartyBindChecker(this)
    }

    /**
     * Reports only through the listener and makes no setResult call, so if no listener is
     * registered nothing is reported before the screen finishes.
     */
    private fun finishWithResult(code: Int, message: String) {
        val listener: CheckThirdBindListener? = CallbackRegistry.getCheckThirdBindListener()
        listener?.onResult(code, message)
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to each created helper and to GoogleLoginManager without
        // filtering by request code, so they also receive codes such as 1024 and 1211.
        this.facebookHelper?.handleActivityResult(requestCode, resultCode, data)
        this.twitterHelper?.handleActivityResult(requestCode, resultCode, data)
        this.lineHelper?.handleActivityResult(requestCode, resultCode, data)
        GoogleLoginManager.handleActivityResult(this, requestCode, resultCode, data)
        when (requestCode) {
            // TikTok login result
            1024 -> {
                // Any other code is a failure, using the "error" extra or an empty message.
                if (Activity.RESULT_OK == resultCode) {
                    val accessToken: String? = data?.getStringExtra("Access_Token")
                    val codeVerifier: String? = data?.getStringExtra("Code_Verifier")
                    Log.d(this.tag, "tiktok login success")
                    // TikTok gives no uid here, so the literal string "null" is passed as uid,
                    // with the code verifier in the appToken slot.
                    this.callback.onSuccess("null", "", accessToken, codeVerifier, "27")
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.callback.onCancel("27")
                } else {
                    val msg: String = data?.getStringExtra("error") ?: ""
                    this.callback.onFailure("27", msg)
                }
            }
            // VK login result
            1211 -> {
                if (Activity.RESULT_OK == resultCode) {
                    // When the extra is missing, getLongExtra returns -1 and uid becomes "-1";
                    // when data itself is null, uidLong is null and toString yields "null".
                    val uidLong: Long? = data?.getLongExtra("uid", -1L)
                    val token: String? = data?.getStringExtra("token")
                    Log.d(this.tag, "vk login success uid=" + uidLong)
                    this.callback.onSuccess(uidLong.toString(), "", token, "", "14")
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.callback.onCancel("14")
                } else {
                    val msg: String = data?.getStringExtra("error") ?: ""
                    this.callback.onFailure("14", msg)
                }
            }
        }
    }

    /**
     * Turns sign-in outcomes into bind checks. A success shows loading and asks the presenter to
     * check the uid with its openType. A cancel finishes with -1, an error finishes with -2 and
     * the message, and onStart does nothing.
     */
    class BindCheckCallback(private val activity: CheckThirdBindHelpActivity) : LoginCallback() {
        override fun onStart() {
        }

        override fun onCancel(openType: String) {
            this.activity.finishWithResult(-1, "user cancel")
        }

        override fun onSuccess(uid: String, userName: String?, accessToken: String?, appToken: String?, openType: String) {
            this.activity.showLoading()
            // The presenter's answer arrives as onAlreadyBound, onNotBound or onError, each of
            // which finishes the screen.
            this.activity.presenter.checkSnsBind(uid, openType)
        }

        override fun onError(openType: String, message: String) {
            this.activity.finishWithResult(-2, message)
        }
    }

    /** Epic's sign-in answers on the EventBus; its account goes through the same callback as the others. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(m: MessageWrap) {
        // Runs on the main thread, showing loading and starting the bind check with the event's
        // uid and openType.
        callback.onSuccess(m.uid, m.userName, m.accessToken, m.appToken, m.openType)
    }

}
