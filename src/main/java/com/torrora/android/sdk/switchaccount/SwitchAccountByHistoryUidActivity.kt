/*
 * Switches to a previously used account by uid without user input. It looks up the auth token that
 * ThirdInfoManager stored for that uid and passes it to TokenLoginPresenter.autoLogin, showing a
 * loading state meanwhile. The outcome arrives through the LoginView callbacks, and every path
 * ends the activity and reports to the switch-account listener from CallbackRegistry. Failure
 * codes are -1 for a missing uid extra, -2 for no stored record, -3 when the account is already
 * logged in, or the SdkException code.
 */
package com.torrora.android.sdk.switchaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.ThirdInfoManager
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.TokenLoginPresenter

class SwitchAccountByHistoryUidActivity : MvpBaseActivity<TokenLoginPresenter>(), TokenLoginPresenter.LoginView {

    companion object {
        /** Logs in again as the history account uid, with the auth token saved for it. */
        @JvmStatic
        fun start(activity: Activity, uid: String) {
            // The uid travels in the "uid" extra that onCreate reads back.
            activity.startActivity(Intent(activity, SwitchAccountByHistoryUidActivity::class.java).putExtra("uid", uid))
        }
    }

    private val tag = "GSSWitchThirdAct"

    override fun createPresenter(): TokenLoginPresenter {
        return TokenLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")

        val uid = intent.getStringExtra("uid")
        if (uid == null) {
            finishWithFailure(-1, "uid is null")
            return
        }

        // The stored authToken drives the login. A uid with no stored record reports failure -2
        // instead.
        ThirdInfoManager.instance.getThirdLoginInfo(uid)?.let {
            presenter.autoLogin(it.authToken)
        } ?: run {
            finishWithFailure(-2, "local login info is null")
        }
    }

    override fun onLoginSuccess() {
        Log.d(tag, "onLoginSuccess")
        // Compares the uid the presenter just logged in with the current session's uid. If they
        // match, the session is left untouched and the switch fails with -3.
        if (presenter.getUid() == SessionDataManager.getUserData()?.uid) {
            Log.d(tag, "The new user is the current user")
            showToast(R.string.gs_login_msg_user_has_logged)
            presenter.setLoginResult(null)

            finishWithFailure(-3, "The new user is the current user")
            return
        }

        // The old session and last-login record are cleared before saveLoginData stores the new
        // account. That order lets buildUserData below report the new account.
        SessionDataManager.clearSession()
        LastLoginManager.clearLastLogin()
        // The old account's open type goes too, so the new one keeps the type the server gives it.
        LastLoginManager.getLastLoginInfo().lastOpenType = ""

        presenter.saveLoginData()

        CallbackRegistry.getSwitchAccountListener()?.onSwitchSuccess(SessionDataManager.buildUserData())

        finish()
    }

    override fun onLoginFailed(error: SdkException) {
        finishWithFailure(error.code, error.errorMessage)
    }

    /**
     * Every failure path comes here. dismissLoading ends the loading state that onCreate showed.
     */
    private fun finishWithFailure(code: Int, message: String?) {
        Log.d(tag, "switchLoginFailure: code=$code, message=$message")
        CallbackRegistry.getSwitchAccountListener()?.onSwitchFailure(code, message)
        dismissLoading()
        finish()
    }
}
