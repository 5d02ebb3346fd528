package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.linecorp.linesdk.auth.LineLoginApi

/**
 * LINE sign-in (openType "11"). The account comes back through the LoginCallback given to
 * init or setCallback: onSuccess(lineId, name, token, "", "11"), or onCancel("11").
 */
class LineLoginHelper {

    private var callback: LoginCallback? = null

    fun init(activity: Activity, cb: LoginCallback) {
        callback = cb
    }

    fun setCallback(cb: LoginCallback) {
        callback = cb
    }

    fun login(activity: Activity?) {
        Log.d("GSLineLoginHelper", "login")
        LineLoginApi.signIn(activity, object : LineLoginApi.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                callback?.onSuccess(id, name, token, "", "11")
            }

            override fun onCancel() {
                callback?.onCancel("11")
            }
        })
    }

    /**
     * The sign-in answers through its own callback, so no screen result is waited for here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        Log.d("GSLineLoginHelper", "logout")
        callback?.onLogout()
    }
}
