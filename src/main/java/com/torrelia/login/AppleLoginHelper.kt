/*
 * Passes FirebaseAuth's id, name and token to LoginCallback unchanged, still nullable as received.
 * The fourth argument is always an empty string.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.firebase.auth.FirebaseAuth

/**
 * Sign in with Apple through Firebase Auth (openType "16"): onSuccess(appleId, name, token, "",
 * "16"), or onCancel("16").
 */
object AppleLoginHelper {

    fun login(activity: Activity, cb: LoginCallback) {
        Log.d("GSAppleLoginHelper", "login")
        FirebaseAuth.signIn(activity, object : FirebaseAuth.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                cb.onSuccess(id, name, token, "", "16")
            }

            override fun onCancel() {
                cb.onCancel("16")
            }
        })
    }
}
