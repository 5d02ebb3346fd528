/*
 * Starts the Naver sign-in and relays its success or cancel to the shared callback under openType
 * "9". Logout only notifies the callback and makes no call to Naver.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.nhn.android.naverlogin.OAuthLogin

/**
 * Naver sign-in (openType "9").
 */
class NaverLoginHelper : ThirdSignInHelper("9") {

    fun login(activity: Activity?) {
        Log.d("GSNaverLoginHelper", "login")
        OAuthLogin.signIn(activity, object : OAuthLogin.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) = signedIn(id, name, token)

            override fun onCancel() = cancelled()
        })
    }

    fun logout(activity: Activity) {
        Log.d("GSNaverLoginHelper", "logout")
        signedOut()
    }
}
