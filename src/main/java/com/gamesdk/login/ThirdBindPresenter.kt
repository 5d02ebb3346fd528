/*
 * Posts bind and unbind requests through ApiClient and reports them on the view. Both successes
 * hand the response's data string to SessionDataManager.parseBindData first, so the view finds the
 * session already updated; failures pass the SdkException on untouched.
 */
package com.gamesdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiCallback
import com.torrelia.login.ApiClient
import com.torrelia.login.BasePresenter
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import org.json.JSONObject

/**
 * Binds a third-party account to the logged-in account, or unbinds one. The server answers with
 * the account's new bind info, which is stored in the session before the view hears of it.
 */
class ThirdBindPresenter(view: BindView) : BasePresenter<ThirdBindPresenter.BindView>(view) {

    interface BindView {
        fun onBindSuccess(result: String, otherAccountName: String)
        fun onBindFailed(sdkException: SdkException)
        fun onUnbindSuccess(result: String)
        fun onUnbindFailed(sdkException: SdkException)
    }

    /**
     * Sends the same account fields as a third-party login (TapTap and TikTok put appToken under
     * their own keys).
     */
    fun bindAccount(uid: String?, userName: String?, openType: String?, accessToken: String?, appToken: String?) {
        // A null openType is sent as an empty string.
        val params = AccountApi.otherSdkParams(openType ?: "", uid, userName, accessToken, appToken)
        ApiClient.post("/v1/auth/bindSnsAcct", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // optString gives an empty string when data is absent, and that empty string is
                // parsed and reported as it is.
                val data = result.optString("data")
                SessionDataManager.parseBindData(data)
                // userName comes back as the bound account's name, or an empty string when it is
                // null.
                getView()?.onBindSuccess(data, userName ?: "")
            }

            override fun onFailed(error: SdkException) {
                getView()?.onBindFailed(error)
            }
        })
    }

    fun unbindAccount(uid: String, openType: String) {
        // Unlike binding, only the account's uid and type are sent.
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["openType"] = openType
        ApiClient.post("/v1/auth/unbindSnsAcct", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                SessionDataManager.parseBindData(data)
                getView()?.onUnbindSuccess(data)
            }

            override fun onFailed(error: SdkException) {
                getView()?.onUnbindFailed(error)
            }
        })
    }
}
