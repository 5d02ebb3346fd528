/*
 * Runs LINE sign-in through the LINE SDK and reports its outcome through the base helper's result
 * methods.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.linecorp.linesdk.auth.LineLoginApi

/**
 * LINE sign-in (openType "11").
 */
class LineLoginHelper : ThirdSignInHelper("11") {

    /**
     * Only success and cancel are handled here; success passes the id, name and token on as given,
     * nulls included.
     */
    fun login(activity: Activity?) {
        Log.d("GSLineLoginHelper", "login")
        LineLoginApi.signIn(activity, object : LineLoginApi.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) = signedIn(id, name, token)

            override fun onCancel() = cancelled()
        })
    }

    /**
     * The sign-in answers through its own callback, so no screen result is waited for here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Logout touches no LINE SDK state here; it only logs and then calls signedOut.
     */
    fun logout() {
        Log.d("GSLineLoginHelper", "logout")
        signedOut()
    }
}
