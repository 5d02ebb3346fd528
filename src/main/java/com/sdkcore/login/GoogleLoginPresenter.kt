/*
 * Maps AccountApi's answers onto the view: a saved token ends in onLoginComplete or, when
 * rejected, in onGoogleLoginRequested with the server's message; a Google account login ends in
 * onLoginSuccess or onLoginFailure. When view() gives null, the answer is dropped.
 */
package com.sdkcore.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiCallback
import com.torrelia.login.BasePresenter
import com.torrelia.login.SdkException
import org.json.JSONObject

/**
 * The Google login screen's presenter: a saved-token login first, then the Google account's login.
 * AccountApi stores the session before these callbacks run.
 */
class GoogleLoginPresenter(view: LoginView) : BasePresenter<GoogleLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailure(error: String)
        fun onLoginComplete()
        fun onGoogleLoginRequested(message: String)
    }

    /**
     * A rejected saved token asks for the Google sign-in instead.
     */
    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginByToken(token, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view()?.onLoginComplete()
            }

            override fun onFailed(error: SdkException) {
                view()?.onGoogleLoginRequested(error.errorMessage)
            }
        })
    }

    fun login(openType: String?, openId: String?, token: String?) {
        // The caller picks openType; a null openType, openId or token becomes an empty string, and
        // unionId is always null.
        AccountApi.loginThirdParty(openType.orEmpty(), openId.orEmpty(), null, token.orEmpty(), "",
            object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    view()?.onLoginSuccess()
                }

                override fun onFailed(error: SdkException) {
                    view()?.onLoginFailure(error.errorMessage)
                }
            })
    }
}
