/*
 * Adapts TapTapLogin's callback to the SDK's LoginCallback, so TapTap reports like any other
 * third-party login; id, name and token are passed on unchanged, nulls included.
 */
package com.gamesdk.login

import android.app.Activity
import android.util.Log
import com.taptap.sdk.login.TapTapLogin
import com.torrelia.login.LoginCallback

/**
 * TapTap sign-in (openType "21"): onSuccess(openId, name, token, "", "21"), or onCancel("21"). The
 * fourth value goes to the server as mac_key; it is empty, as the sign-in gives a token only.
 */
object TapTapLoginHelper {

    fun signIn(activity: Activity, callback: LoginCallback) {
        Log.d("GSTapTapLoginHelper", "login")
        TapTapLogin.signIn(activity, object : TapTapLogin.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                callback.onSuccess(id, name, token, "", "21")
            }

            override fun onCancel() {
                // A cancel carries only the login type.
                callback.onCancel("21")
            }
        })
    }
}
