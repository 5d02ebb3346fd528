/*
 * Sends a request that replaces the account's bound email with a new one, passing verification
 * codes for both addresses, and reports the outcome to the attached view. On success, the
 * response's data field is handed to SessionDataManager.parseLoginData before the view is told, so
 * session state is updated first.
 */
package com.torrelia.login

import org.json.JSONObject

class EmailRebindPresenter(view: EmailRebindView) : BaseEmailCodePresenter<EmailRebindPresenter.EmailRebindView>(view) {

    fun rebindEmail(email: String, code: String, newEmail: String, newCode: String) {
        val params = HashMap<String, String>().apply {
            // With no logged-in user, an empty uid is sent rather than skipping the request.
            put("uid", SessionDataManager.getUserData()?.uid ?: "")
            put("email", email)
            put("code", code)
            put("newEmail", newEmail)
            put("newCode", newCode)
        }
        ApiClient.post("/v1/auth/reBindMail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val dataJson = result.optString("data")
                SessionDataManager.parseLoginData(dataJson, "13")
                // getView() can be null if the view detached before the response came back; the
                // result is then dropped.
                getView()?.onRebindSuccess()
            }

            override fun onFailed(error: SdkException) {
                getView()?.onRebindError(error.errorMessage)
            }
        })
    }

    interface EmailRebindView : BaseEmailCodePresenter.EmailCodeSenderView {
        fun onRebindSuccess()

        fun onRebindError(message: String?)
    }
}
