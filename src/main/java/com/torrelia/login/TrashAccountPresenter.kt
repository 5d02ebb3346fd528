/*
 * Sends one delete request for the current user and reports the outcome to the attached view, with
 * the error code and message on failure.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * Asks the server to delete the logged-in account.
 */
class TrashAccountPresenter(view: TrashAccountView) : BasePresenter<TrashAccountPresenter.TrashAccountView>(view) {

    interface TrashAccountView {
        fun onTrashSuccess()
        fun onTrashFailed(code: Int, msg: String)
    }

    fun requestTrashAccount() {
        val params = HashMap<String, String>()
        // With no user data the request is still sent, with an empty uid.
        params["uid"] = SessionDataManager.getUserData()?.uid ?: ""
        ApiClient.post("/v1/auth/trashAccount", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onTrashSuccess()
            }

            override fun onFailed(error: SdkException) {
                getView()?.onTrashFailed(error.code, error.errorMessage)
            }
        })
    }
}
