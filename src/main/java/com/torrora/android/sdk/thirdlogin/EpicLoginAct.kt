package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.epicgames.mobile.eossdk.EOSSDK
import com.gamesdk.login.MessageWrap
import com.qg.eventbus.EventBus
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

    /**
     * The Epic sign-in (openType "33"). The account goes out as a MessageWrap on the EventBus to
     * the screen that started this one, which binds it or logs in with it; a cancel only closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EOSSDK.signIn(this, object : EOSSDK.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                EventBus.getDefault().post(MessageWrap(id, name, token, "", "33"))
                finish()
            }

            override fun onCancel() {
                finish()
            }
        })
    }
}
