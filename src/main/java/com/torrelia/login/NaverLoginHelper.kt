package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.nhn.android.naverlogin.OAuthLogin

/**
 * Naver sign-in (openType "9"). The account comes back through the LoginCallback given to init or
 * setCallback: onSuccess(naverId, name, token, "", "9"), or onCancel("9").
 */
class NaverLoginHelper {

    private var callback: LoginCallback? = null

    fun init(activity: Activity, cb: LoginCallback) {
        callback = cb
    }

    fun setCallback(cb: LoginCallback) {
        callback = cb
    }

    fun login(activity: Activity?) {
        Log.d("GSNaverLoginHelper", "login")
        OAuthLogin.signIn(activity, object : OAuthLogin.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                callback?.onSuccess(id, name, token, "", "9")
            }

            override fun onCancel() {
                callback?.onCancel("9")
            }
        })
    }

    fun logout(activity: Activity) {
        Log.d("GSNaverLoginHelper", "logout")
        callback?.onLogout()
    }
}
