/*
 * Runs the Play Games sign-in with no layout of its own, showing only a loading state. It first
 * tries the saved token through the presenter, and otherwise starts PlayGamesManager sign-in,
 * whose result is passed to the presenter for a platform login. Outcomes reach the game as SDKImpl
 * state codes. On failure, when a login view is allowed, HWLoginActivity opens instead.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginCallback
import com.torrelia.login.PlayGamesManager
import com.sdkcore.login.PlayGameLoginPresenter

/**
 * Google原生登录
 */
class PlayGameLoginActivity : MvpBaseActivity<PlayGameLoginPresenter>(),
    PlayGameLoginPresenter.LoginView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content view is set, so the loading indicator is all the user sees for the whole
        // flow.
        showLoading("")
        // With a saved token, sign-in is skipped, and the presenter's callbacks decide the
        // outcome.
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()) {
            val info = LastLoginManager.getLastLoginInfo()
            if (!TextUtils.isEmpty(info.lastAuthToken)) {
                // 自动登录
                presenter.loginWithToken(info.lastAuthToken, info.lastOpenType)
                return
            }
        }
        startLogin()
    }


    private fun startLogin() {
        // Each call starts a new sign-in, including calls from onRestartLogin.
        PlayGamesManager.signIn(this, object : LoginCallback() {
            override fun onCancel(openType: String) {
                super.onCancel(openType)
                // Cancelling passes the text "cancel" and the cancel flag, so the result is
                // reported as code 2 rather than as an error.
                dispatchLoginResult("cancel", true)
            }

            override fun onError(openType: String, message: String) {
                super.onError(openType, message)
                dispatchLoginResult(message)
            }

            override fun onSuccess(
                uid: String?,
                thirdUid: String?,
                tpToken: String?,
                nickName: String?,
                openType: String?
            ) {
                super.onSuccess(uid, thirdUid, tpToken, nickName, openType)
                showLoading("")
                // The sign-in result only identifies the user; login finishes when the presenter
                // calls onLoginSuccess, onLoginComplete or onLoginError.
                presenter.loginWithPlatform(openType, uid, thirdUid, tpToken, nickName)
            }
        })
    }

    /**
     * When isNoLoginView is set, the game gets code 2 for cancel or code 3 with the message.
     * Otherwise the user is sent to HWLoginActivity, and in both cases this screen finishes.
     */
    private fun dispatchLoginResult(err: String, isCancel: Boolean = false) {
        if (SDKImpl.getInstance().getConfig().isNoLoginView) {
            SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
                if (isCancel) {
                    // 2: login cancelled
                    setStateCode(2)
                } else {
                    // 3: login failed
                    setStateCode(3)
                    setMsg(err)
                }
            })
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    override fun createPresenter(): PlayGameLoginPresenter = PlayGameLoginPresenter(this)

    override fun onLoginSuccess() {
        dismissLoading()
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
            // 1: login successful
            setStateCode(1)
        })
        finish()
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        dispatchLoginResult(msg)
    }

    /**
     * Reports the same success code 1 as onLoginSuccess.
     */
    override fun onLoginComplete() {
        dismissLoading()
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply {
            // 1: login successful
            setStateCode(1)
        })
        finish()
    }

    /**
     * The platform argument is ignored, and Play Games sign-in simply runs again.
     */
    override fun onRestartLogin(platform: String) {
        startLogin()
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, PlayGameLoginActivity::class.java))
        }
    }
}
