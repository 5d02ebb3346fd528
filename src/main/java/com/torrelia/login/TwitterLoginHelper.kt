/*
 * Starts the Twitter sign-in and relays its success or cancel to the shared callback under
 * openType "10".
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.Twitter

/**
 * Twitter sign-in (openType "10").
 */
class TwitterLoginHelper : ThirdSignInHelper("10") {

    fun login(activity: Activity?) {
        Log.d("GSTwitterLoginHelper", "login")
        // activity may be null and is passed to the sign-in unchanged.
        Twitter.signIn(activity, object : Twitter.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) = signedIn(id, name, token)

            override fun onCancel() = cancelled()
        })
    }

    /**
     * The sign-in answers through its own callback, so no screen result is waited for here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        Log.d("GSTwitterLoginHelper", "logout")
        // Only notifies the callback; no Twitter session is ended here.
        signedOut()
    }
}
