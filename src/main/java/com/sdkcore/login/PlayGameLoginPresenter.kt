/*
 * Drives the Play Games login through AccountApi and reports each outcome to the view held by
 * BasePresenter. Every callback goes through view()?, so an answer that arrives after onDestroy
 * reaches nobody and is dropped.
 */
package com.sdkcore.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiCallback
import com.torrelia.login.BasePresenter
import com.torrelia.login.SdkException
import org.json.JSONObject

/**
 * The Play Games login screen's presenter: a saved-token login first, then the player's login.
 * AccountApi stores the session before these callbacks run.
 */
class PlayGameLoginPresenter(view: LoginView) : BasePresenter<PlayGameLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginError(msg: String)
        fun onLoginComplete()
        fun onRestartLogin(platform: String)
    }

    /**
     * A rejected saved token restarts the Play Games sign-in.
     */
    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginByToken(token, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A saved-token success is reported as onLoginComplete, a separate callback from
                // the onLoginSuccess that loginWithPlatform uses.
                view()?.onLoginComplete()
            }

            override fun onFailed(error: SdkException) {
                // Any failure leads to a restart, whether it is a network error (-1) or a server
                // code; the error message is not passed on.
                view()?.onRestartLogin(openType)
            }
        })
    }

    fun loginWithPlatform(openType: String?, uid: String?, name: String?, token: String?, appToken: String?) {
        // Null arguments become empty strings before the call. The exception is name, which goes
        // on as otherAccountName and may stay null.
        AccountApi.loginThirdParty(openType.orEmpty(), uid.orEmpty(), name, token.orEmpty(), appToken.orEmpty(),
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
