/*
 * Turns AccountApi's answers into the view's four callbacks: a saved token either logs in or leads
 * to onNeedAuth with the server's message, and a Facebook login either succeeds or reports its
 * error. Every answer goes through view(), so when view() gives null the answer is dropped.
 */
package com.core.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiCallback
import com.torrelia.login.BasePresenter
import com.torrelia.login.SdkException
import org.json.JSONObject

/**
 * The Facebook login screen's presenter: a saved-token login first, then the Facebook account's
 * login (openType "6"). AccountApi stores the session before these callbacks run.
 */
class FacebookLoginPresenter(view: LoginView) : BasePresenter<FacebookLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginError(msg: String)
        fun onTokenLoginSuccess()
        fun onNeedAuth(failMsg: String)
    }

    /**
     * A rejected saved token asks for the Facebook sign-in instead.
     */
    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginByToken(token, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view()?.onTokenLoginSuccess()
            }

            override fun onFailed(error: SdkException) {
                view()?.onNeedAuth(error.errorMessage)
            }
        })
    }

    fun loginWithFacebook(openId: String?, openToken: String?, unionId: String?) {
        // A null openId or openToken is sent as an empty string; unionId goes through as given,
        // null included.
        AccountApi.loginThirdParty("6", openId.orEmpty(), unionId, openToken.orEmpty(), "",
            object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    view()?.onLoginSuccess()
                }

                override fun onFailed(error: SdkException) {
                    view()?.onLoginError(error.errorMessage)
                }
            })
    }
}
