package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

class EpicLoginAct : BaseActivity() {
    companion object Launcher {
        /**
         * Kept in the companion, not in the Intent, so the latest launcher call decides it for
         * every instance. It is true again after a process restart.
         */
        private var fromSwitchAccount = true

        fun startFromSwitchAccount(activity: Activity) {
            fromSwitchAccount = true
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }

        fun startEpicLogin(activity: Activity) {
            fromSwitchAccount = false
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }
}
