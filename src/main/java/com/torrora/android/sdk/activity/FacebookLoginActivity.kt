/*
 * Signs the user in through Facebook with FacebookLoginPresenter. onCreate first tries a token
 * login from LastLoginManager, unless the config disables auto login. If that is skipped, or the
 * presenter calls onNeedAuth, startLogin runs the Facebook flow and passes openId, token and
 * unionId to the presenter. Success reports stateCode 1 through SDKImpl.loginFinishNotifyGame.
 * Cancel and errors go through finishLogin, which either reports to the game or opens
 * HWLoginActivity.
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
import com.core.login.FacebookLoginPresenter
import com.torrelia.login.FacebookManager
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginCallback

class FacebookLoginActivity : MvpBaseActivity<FacebookLoginPresenter>(),
    FacebookLoginPresenter.LoginView {

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FacebookLoginActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")

        // Stays false when any check fails, so the interactive Facebook login runs instead.
        var hadRequestAutoLogin = false
        val lastLoginInfo = LastLoginManager.getLastLoginInfo()
        if (SDKImpl.getInstance().config.noAutoLogin().not() &&
            lastLoginInfo.lastAuthToken.isNotEmpty()
        ) {
            val userName = lastLoginInfo.lastUserName
            val token = lastLoginInfo.lastAuthToken
            // The token is already known to be non-empty; an empty stored user name alone sends
            // the flow to startLogin.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(
                    token
                )
            ) {
                hadRequestAutoLogin = true
                // The stored open type is passed with the token; the presenter answers with
                // onTokenLoginSuccess, onNeedAuth or onLoginError.
                presenter.loginWithToken(token, lastLoginInfo.lastOpenType)
            }
        }
        if (!hadRequestAutoLogin) startLogin()
    }

    /**
     * A property initializer, so it exists from construction even though it is declared below
     * onCreate.
     */
    private val loginHelper = FacebookManager()
    private fun startLogin() {
        loginHelper.init(object : LoginCallback() {
            override fun onCancel(openType: String) {
                super.onCancel(openType)
                // With isCancel set, finishLogin reports stateCode 2 and does not use the "cancel"
                // text.
                finishLogin("cancel", true)
                finish()
            }

            override fun onError(openType: String, msg: String) {
                super.onError(openType, msg)
                finishLogin(msg)
                finish()
            }

            override fun onBindStatusChecked(
                openId: String?,
                openToken: String?,
                unionId: String?,
                openKey: String?,
                openType: String?
            ) {
                super.onBindStatusChecked(openId, openToken, unionId, openKey, openType)
                // Loading is shown again because onActivityResult dismissed it before handing the
                // result to the helper.
                showLoading("")
                presenter.loginWithFacebook(openId, openToken, unionId)
            }
        })
        loginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The indicator is cleared before the helper runs, so a callback that follows starts with
        // loading hidden.
        dismissLoading()
        loginHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun createPresenter() = FacebookLoginPresenter(this)

    override fun onLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        // stateCode 1 is the success value; onTokenLoginSuccess reports the same code.
        user.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(user)
        finish()
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        finishLogin(msg)
    }

    override fun onTokenLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        user.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(user)
        finish()
    }

    /**
     * A rejected or unusable saved token falls back to the interactive Facebook sign-in.
     */
    override fun onNeedAuth(failMsg: String) {
        startLogin()
    }

    /**
     * In no-login-view mode, cancel reports stateCode 2 and an error reports stateCode 3 with msg.
     * Otherwise the SDK login screen opens and nothing is reported to the game from here.
     */
    private fun finishLogin(msg: String, isCancel: Boolean = false) {
        if (SDKImpl.getInstance().config.isNoLoginView) {
            val user = QGUserHolder()
            if (isCancel) {
                user.stateCode = 2
            } else {
                user.stateCode = 3
                user.msg = msg
            }
            SDKImpl.getInstance().loginFinishNotifyGame(user)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }
}
