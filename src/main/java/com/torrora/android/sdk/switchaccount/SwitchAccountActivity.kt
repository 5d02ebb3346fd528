/*
 * Reuses the whole HWLoginActivity flow and overrides only three hooks: the first page, the
 * success report and the exit report. Each report is logged through SwitchAccountEventLogger
 * before the game's listener runs.
 */
package com.torrora.android.sdk.switchaccount

import android.app.Activity
import android.content.Intent
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.GsLoginFragment
import com.torrelia.login.LoadingFragment
import com.torrelia.login.SessionDataManager
import com.torrelia.login.SwitchAccountEventLogger
import com.torrora.android.sdk.login.HWLoginActivity

/**
 * The login screen opened from the user center to log in with another account (GsLoginFragment).
 * The outcome goes to the game's SwitchAccountListener instead of the login callback.
 */
class SwitchAccountActivity : HWLoginActivity() {

    override fun createFirstPage(): LoadingFragment = GsLoginFragment()

    override fun onLoginFinished() {
        SwitchAccountEventLogger.logSwitchSuccess()
        // The user data is built from the session, which each login path has saved before this
        // runs.
        CallbackRegistry.getSwitchAccountListener().onSwitchSuccess(SessionDataManager.buildUserData())
    }

    override fun onUserExit() {
        SwitchAccountEventLogger.logSwitchCancel()
        CallbackRegistry.getSwitchAccountListener().onSwitchCancelled()
        // The base version finished the screen, so this replacement must do so itself.
        finish()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SwitchAccountActivity::class.java))
        }
    }
}
