/*
 * Fetches the logged-in user's details from the server and tells the view whether the session is
 * still valid. loadUserInfo sends the stored uid to the user-info endpoint. On success,
 * handleUserInfo passes the response's "data" string to SessionDataManager for parsing, and the
 * view gets onUserValid or onUserInfoError. Without stored session data, no request is sent and
 * the view gets an error straight away.
 */
package com.torrelia.login

import org.json.JSONObject

class UserInfoPresenter(view: View) : BasePresenter<UserInfoPresenter.View?>(view) {

    /**
     * 获取当前登录用户的信息并校验
     */
    fun loadUserInfo() {
        val sessionData = SessionDataManager.getUserData()
        if (sessionData != null) {
            val params = HashMap<String, Any?>()
            params["uid"] = sessionData.uid
            ApiClient.request("/v1/auth/getUserInfo", params,
                object : ApiCallback<Any?> {
                    override fun onSuccess(data: Any?) {
                        // The cast throws if the callback delivers anything other than a
                        // JSONObject, including null.
                        handleUserInfo(data as JSONObject)
                    }

                    override fun onFailed(error: SdkException) {
                        this@UserInfoPresenter.view?.onUserInfoError(error.errorMessage)
                    }
                })
        } else {
            this@UserInfoPresenter.view?.onUserInfoError("not login")
        }
    }

    private fun handleUserInfo(response: JSONObject) {
        val isValid = SessionDataManager.parseUserCenterData(response.optString("data"))
        if (isValid) {
            this@UserInfoPresenter.view?.onUserValid()
        } else {
            // On a parse failure, the full response JSON text becomes the error message.
            this@UserInfoPresenter.view?.onUserInfoError(response.toString())
        }
    }


    interface View {
        fun onUserValid()
        fun onUserInfoError(message: String)
    }
}
