/*
 * Logs in with a saved auth token and keeps the server's JSON answer, from which getUid and
 * saveLoginData later read the "data" field. The stored result is null until a login succeeds or
 * setLoginResult is called, and before that neither reader has anything to work with.
 */
package com.torrelia.login

import com.qg.gson.Gson
import com.torrora.android.sdk.http.bean.LoginData
import org.json.JSONObject

class TokenLoginPresenter(view: LoginView) : BasePresenter<TokenLoginPresenter.LoginView>(view) {

    private var loginResult: JSONObject? = null

    /**
     * Returns "" when nothing is stored, "data" fails to parse, or user data or uid is absent.
     */
    fun getUid(): String {
        return loginResult?.let { result ->
            try {
                // Parses the whole "data" object on every call; nothing is cached.
                Gson().fromJson(result.optString("data"), LoginData::class.java)?.userData?.uid
            } catch (e: Exception) {
                null
            }
        } ?: ""
    }

    fun saveLoginData() {
        // With no stored result this returns without touching the session.
        val result = loginResult ?: return
        val data = result.optString("data")
        SessionDataManager.parseLoginData(data, "")
    }

    fun autoLogin(authToken: String) {
        val params = HashMap<String, String>()
        // The token is the request's only parameter.
        params["authToken"] = authToken
        ApiClient.post("/v1/user/autoLogin", params, object : ApiCallback<Any?> {
            override fun onSuccess(result: Any?) {
                // Unchecked cast: a non-JSONObject result throws here before anything is stored.
                result as JSONObject
                // Stored before notifying the view, so getUid and saveLoginData work inside
                // onLoginSuccess.
                setLoginResult(result)
                getView(this@TokenLoginPresenter)?.onLoginSuccess()
            }

            override fun onFailed(e: SdkException) {
                // With no view attached, the failure is dropped.
                getView(this@TokenLoginPresenter)?.onLoginFailed(e)
            }
        })
    }

    fun setLoginResult(result: JSONObject?) {
        this.loginResult = result
    }

    companion object {
        private fun getView(presenter: TokenLoginPresenter): LoginView? {
            // Only forwards to the presenter's getView, so each callback reads the view attached
            // at the moment it runs.
            return presenter.getView()
        }
    }

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailed(e: SdkException)
    }

}
