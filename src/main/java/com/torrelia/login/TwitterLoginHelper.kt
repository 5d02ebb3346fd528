package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.Twitter

/**
 * Twitter sign-in (openType "10"). The account comes back through the LoginCallback given to
 * init or setCallback: onSuccess(twitterId, name, token, "", "10"), or onCancel("10").
 */
class TwitterLoginHelper {

    private var callback: LoginCallback? = null

    fun init(activity: Activity, cb: LoginCallback) {
        callback = cb
    }

    fun setCallback(cb: LoginCallback) {
        callback = cb
    }

    fun login(activity: Activity?) {
        Log.d("GSTwitterLoginHelper", "login")
        Twitter.signIn(activity, object : Twitter.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                callback?.onSuccess(id, name, token, "", "10")
            }

            override fun onCancel() {
                callback?.onCancel("10")
            }
        })
    }

    /**
     * The sign-in answers through its own callback, so no screen result is waited for here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        Log.d("GSTwitterLoginHelper", "logout")
        callback?.onLogout()
    }
}
