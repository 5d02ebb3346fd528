/*
 * Turns login-screen actions into AccountApi calls: login with an email code, sending an email
 * code, and third-party token login. Each call reports back through LoginView. Failures pass the
 * SdkException's errorMessage to the matching view callback, and only the token-login path drives
 * the shared LoadingDialog.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * Callbacks use view?, so a result that arrives while the view is null is dropped without notice.
 */
class EmailCodeLoginPresenter(view: LoginView) : BasePresenter<EmailCodeLoginPresenter.LoginView>(view) {

    /**
     * Implemented by the screen. onThirdPartyFailed is separate so the view can tell a token-login
     * failure from an email-login failure.
     */
    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailed(message: String)
        fun onThirdPartyFailed(message: String)
        fun onCodeSent(account: String, type: Int)
        fun onCodeFailed(account: String, type: Int, message: String)
    }

    /**
     * The account and code are passed on as given, and any validation is left to the caller.
     */
    fun loginWithAccount(account: String, code: String) {
        AccountApi.loginWithEmailCode(account, code, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The JSON result is not passed on, so the view learns only that login succeeded.
                view?.onLoginSuccess()
            }

            override fun onFailed(error: SdkException) {
                view?.onLoginFailed(error.errorMessage)
            }
        })
    }

    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The account and type are echoed back on both outcomes, so the view can tell
                // which send request finished.
                view?.onCodeSent(email, type)
            }

            override fun onFailed(error: SdkException) {
                view?.onCodeFailed(email, type, error.errorMessage)
            }
        })
    }

    fun loginWithThirdParty(authToken: String, openType: String) {
        // Only third-party login shows the loading dialog. It is dismissed on success. On failure,
        // showError is called with the same message that is passed to onThirdPartyFailed.
        LoadingDialog.show()
        AccountApi.loginByToken(authToken, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingDialog.dismiss()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: SdkException) {
                LoadingDialog.showError(error.errorMessage)
                view?.onThirdPartyFailed(error.errorMessage)
            }
        })
    }
}
