/*
 * Holds one LoginCallback and the openType the subclass passes in, and turns each provider result
 * into the matching callback call.
 */
package com.torrelia.login

import android.app.Activity

/**
 * What the Twitter, LINE and Naver sign-in helpers share: the LoginCallback given to init or
 * setCallback hears onSuccess(id, name, token, "", openType), onCancel(openType) or onLogout().
 */
abstract class ThirdSignInHelper(private val openType: String) {

    private var callback: LoginCallback? = null

    fun init(activity: Activity, cb: LoginCallback) {
        // init and setCallback do the same thing: the last callback set receives the events, and
        // before either is called events are dropped.
        callback = cb
    }

    fun setCallback(cb: LoginCallback) {
        callback = cb
    }

    protected fun signedIn(id: String?, name: String?, token: String?) {
        callback?.onSuccess(id, name, token, "", openType)
    }

    protected fun cancelled() {
        callback?.onCancel(openType)
    }

    protected fun signedOut() {
        callback?.onLogout()
    }
}
