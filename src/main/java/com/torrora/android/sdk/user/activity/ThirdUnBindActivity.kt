/*
 * Unbinds the third-party account of the type given in the openType extra from the logged-in user
 * through ThirdBindPresenter. With toasts on, the user must first confirm in a warning dialog;
 * with them off, onCreate sends the unbind request at once. The presenter's outcome arrives
 * through onUnbindSuccess or onUnbindFailed. deliverResult reports it to the registered unbind
 * listener and to the caller, then finishes the activity.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DialogHelper
import com.torrelia.login.EventReporter
import com.torrelia.login.FacebookManager
import com.torrelia.login.GoogleLoginManager
import com.torrelia.login.LineLoginHelper
import com.torrelia.login.NaverLoginHelper
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.gamesdk.login.ThirdBindPresenter
import com.torrelia.login.ToastHelper
import com.torrelia.login.TwitterLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.mvp.MvpBaseActivity

class ThirdUnBindActivity : MvpBaseActivity<ThirdBindPresenter>(), ThirdBindPresenter.BindView {
    private var facebookHelper: FacebookManager? = null
    private var lineHelper: LineLoginHelper? = null
    private var twitterHelper: TwitterLoginHelper? = null
    private var naverHelper: NaverLoginHelper? = null

    private var openType: String = ""
    private var showToast: Boolean = true

    override fun createPresenter(): ThirdBindPresenter {
        return ThirdBindPresenter(this)
    }

    /**
     * Notifies CallbackRegistry.userUnBindListener when one is set, then sets the activity result
     * and finishes.
     */
    private fun deliverResult(code: Int, msg: String?) {
        if (CallbackRegistry.userUnBindListener != null) {
            CallbackRegistry.userUnBindListener!!.onResult(code, msg)
        }
        // The same result for the screen that started this one (the user centre hands it to AccountBindHelper).
        val data = Intent().putExtra("loginType", openType).putExtra("bindAccountName", msg)
            .putExtra(KEY_ERROR_CODE, code).putExtra(KEY_ERROR_MSG, msg)
        // Uses the same mapping as the bind screen: 1 gives RESULT_OK, -1 gives RESULT_CANCELED,
        // and any other code gives RESULT_FAILED.
        setResult(if (code == 1) RESULT_OK else if (code == -1) RESULT_CANCELED else RESULT_FAILED, data)
        finish()
    }

    /**
     * The provider sign-outs and the analytics event share one try block. A failure there is only
     * printed, and the toast and success result still follow.
     */
    override fun onUnbindSuccess(result: String) {
        dismissLoading()
        try {
            GoogleLoginManager.signOut(this, null)
            // facebookHelper is set only when openType is "6" and the unbind has been started, so
            // this logout runs only for that type.
            if (facebookHelper != null) {
                facebookHelper!!.logout()
            }
            if (twitterHelper != null) {
                twitterHelper!!.logout()
            }
            if (lineHelper != null) {
                lineHelper!!.logout()
            }
            if (naverHelper != null) {
                naverHelper!!.logout(this)
            }

            if (InitData.showEpicLogin) {
            }

            val analyticsMap = HashMap<String, Any>()
            analyticsMap["unbindSuccess"] = true
            EventReporter.onParamsReady(analyticsMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (showToast) {
            ToastHelper.showToast(this, getString(R.string.sdk_unbind_success))
        }
        // The message "success" also goes into bindAccountName in the result.
        deliverResult(1, "success")
    }

    override fun onUnbindFailed(sdkException: SdkException) {
        dismissLoading()
        // With toasts on, the result is delivered from the message dialog's callback rather than
        // at once.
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
     * This screen only unbinds, so the bind callbacks of BindView do nothing.
     */
    override fun onBindSuccess(result: String, otherAccountName: String) {}

    override fun onBindFailed(sdkException: SdkException) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // 优先判断登录态
        if (!SessionDataManager.isLoggedIn()) {
            // As in the bind screen, code -2 is delivered before openType is read, so loginType in
            // the result is empty.
            deliverResult(-2, "not login")
            return
        }

        openType = intent.getStringExtra("openType") ?: ""
        showToast = intent.getBooleanExtra("showToast", true)

        if (showToast) {
            val content = getString(R.string.gs_user_warning_unbind)

            // The right button cancels with -1 and the left button performs the unbind, so the
            // request is sent only after the user confirms.
            DialogHelper.showConfirmDialog(
                this,
                getString(R.string.gs_common_title_warning),
                content,
                object : DialogHelper.DialogCallback {
                    public override fun onRightClick() {
                        deliverResult(-1, "user cancel")
                    }

                    public override fun onLeftClick() {
                        Log.d("GSThirdUnBindAct", "unbind " + getOpenType())
                        showLoading("")
                        // Creating the FacebookManager before the request gives onUnbindSuccess a
                        // helper to log out.
                        if ("6" == getOpenType()) {
                            setFacebookHelper(FacebookManager())
                        }
                        presenter.unbindAccount("", getOpenType())
                    }
                })
        } else {
            showLoading("")
            if ("6" == openType) {
                facebookHelper = FacebookManager()
            }
            presenter.unbindAccount("", openType)
        }
    }

    /**
     * The dialog callback object uses these private accessors to read openType and to set the
     * helper.
     */
    private fun getOpenType(): String {
        return openType
    }

    private fun setFacebookHelper(helper: FacebookManager) {
        this.facebookHelper = helper
    }


    companion object Launcher {
        fun start(
            activity: Activity,
            openType: String,
            showToast: Boolean
        ) {
            val intent = Intent(activity, ThirdUnBindActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("showToast", showToast)
            // The caller receives this activity's result in its onActivityResult under request
            // code 511.
            activity.startActivityForResult(intent, 511)
        }
    }
}
