/*
 * Runs two independent account requests, the login-status check and a third-party token login, and
 * keeps no state between them. Nothing stops both requests running at once, and each reports
 * through its own pair of view methods.
 */
package com.torrelia.login

import org.json.JSONObject

class LoginStatusPresenter(view: LoginView) : BasePresenter<LoginStatusPresenter.LoginView>(view) {

   interface LoginView {
        fun onOpenSuccess()
        fun onOpenError(msg: String)

        fun onLoginSuccess()
        fun onLoginError(msg: String)
    }

    fun checkLoginStatus() {
        // Any successful status response counts as logged in; the JSON body is never read.
        AccountApi.fetchLoginStatus(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // If view is null when the callback runs, the result is dropped.
                view?.onLoginSuccess()
            }

            override fun onFailed(error: SdkException) {
                // Only the message reaches the view; the SdkException's code is dropped.
                view?.onLoginError(error.errorMessage)
            }
        })
    }

    fun loginWithToken(token: String, openType: String) {
        // Token login reports through onOpenSuccess/onOpenError, not the onLogin callbacks.
        AccountApi.loginByToken(token, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onOpenSuccess()
            }

            override fun onFailed(error: SdkException) {
                view?.onOpenError(error.errorMessage)
            }
        })
    }
}
