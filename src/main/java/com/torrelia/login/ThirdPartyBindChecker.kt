/*
 * Asks the server whether a third-party account is already bound, posting its id and open type.
 * The answer goes to the attached BindCheckView.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * A specific presenter for checking third-party bind status.
 */
class ThirdPartyBindChecker(view: BindCheckView) : BasePresenter<ThirdPartyBindChecker.BindCheckView>(view) {

    interface BindCheckView {
        fun onAlreadyBound()
        fun onNotBound()
        fun onError(code: Int, message: String)
    }

    fun checkSnsBind(thirdUid: String, openType: String) {
        val params = HashMap<String, String>()
        params["userOpenId"] = thirdUid
        params["openType"] = openType
        
        ApiClient.post("/v1/user/ckSnsAcct", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val jsonData = result.optJSONObject("data")
                // Only data.isBind equal to 1 counts as bound. A missing data object or isBind
                // field (optInt gives 0) reports not bound.
                if (jsonData != null && jsonData.optInt("isBind") == 1) {
                    // The safe call drops the result when the view is null.
                    view?.onAlreadyBound()
                } else {
                    view?.onNotBound()
                }
            }

            override fun onFailed(error: SdkException) {
                view?.onError(error.code, error.errorMessage)
            }
        })
    }
}
