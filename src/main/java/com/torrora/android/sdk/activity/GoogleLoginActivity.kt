/*
 * Runs a Google-based login screen that reports its outcome to the game and then closes. On
 * creation it shows a loading indicator and either hands the last saved auth token to the
 * presenter or starts Google sign-in. A successful Google sign-in is passed to the presenter,
 * whose view callbacks finish the flow. Success notifies the game with state code 1, while a
 * cancel or error goes through finishLogin.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.GoogleLoginManager
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginCallback
import com.sdkcore.login.GoogleLoginPresenter

class GoogleLoginActivity : MvpBaseActivity<GoogleLoginPresenter>(), GoogleLoginPresenter.LoginView {
    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleLoginActivity::class.java))
        }
    }

    override fun createPresenter(): GoogleLoginPresenter = GoogleLoginPresenter(this)

    /**
     * Reports state code 1 with no message and closes; onLoginComplete below does the same.
     */
    override fun onLoginSuccess() {
        dismissLoading()
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
            setStateCode(1)
        })
        finish()
    }

    override fun onLoginFailure(error: String) {
        dismissLoading()
        finishLogin(error, false)
    }

    override fun onLoginComplete() {
        dismissLoading()
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
            setStateCode(1)
        })
        finish()
    }

    /**
     * The message is ignored; the presenter can use this callback to fall back to a fresh Google
     * sign-in.
     */
    override fun onGoogleLoginRequested(message: String) {
        startGoogleLogin()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hides the loading shown in onCreate before GoogleLoginManager handles the result of the
        // sign-in started in startGoogleLogin.
        dismissLoading()
        GoogleLoginManager.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        // When auto login is disabled, any saved token is skipped and Google sign-in starts
        // directly.
        if (SDKImpl.getInstance().getConfig().noAutoLogin()) {
            startGoogleLogin()
            return
        }

        // Try the last saved token first; fall back to Google sign-in.
        val loginInfo = LastLoginManager.getLastLoginInfo()
        if (!TextUtils.isEmpty(loginInfo.lastAuthToken)) {
            presenter.loginWithToken(loginInfo.lastAuthToken, loginInfo.lastOpenType)
        } else {
            startGoogleLogin()
        }
    }

    private fun startGoogleLogin() {
        GoogleLoginManager.signIn(this, object : LoginCallback() {
            override fun onSuccess(openId: String?, nick: String?, token: String?, appToken: String?, openType: String?) {
                super.onSuccess(openId, nick, token, appToken, openType)
                // Loading is shown again because onActivityResult hid it; a presenter view
                // callback dismisses it.
                showLoading("")
                presenter.login(openType, openId, token)
            }

            override fun onCancel(openType: String) {
                super.onCancel(openType)
                finishLogin("cancel", true)
            }

            override fun onError(openType: String, message: String) {
                super.onError(openType, message)
                finishLogin(message, false)
            }
        })
    }

    // State codes: 2 = cancelled, 3 = failed.
    private fun finishLogin(msg: String, isCancel: Boolean) {
        // With isNoLoginView set, the game is told the outcome directly; otherwise HWLoginActivity
        // opens with false and the game is not notified here.
        if (SDKImpl.getInstance().getConfig().isNoLoginView) {
            SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
                if (isCancel) {
                    setStateCode(2)
                } else {
                    setStateCode(3)
                    setMsg(msg)
                }
            })
        } else {
            HWLoginActivity.start(this, false)
        }
        // Both branches end by closing this screen.
        finish()
    }
}
