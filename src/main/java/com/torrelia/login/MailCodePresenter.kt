/*
 * Sends an email and its verification code to the /v1/user/ckMailCode endpoint and reports the
 * outcome to the view: success calls onCodeVerified, and failure passes the error message to
 * showError.
 */
package com.torrelia.login

import org.json.JSONObject

class MailCodePresenter(view: MailCodeView) : BaseEmailCodePresenter<MailCodePresenter.MailCodeView>(view) {
    interface MailCodeView : BaseEmailCodePresenter.EmailCodeSenderView {
        fun onCodeVerified()
        fun showError(message: String)
    }
    
    fun checkMailCode(email: String, code: String) {
        val params = HashMap<String, Any>()
        params["email"] = email
        params["code"] = code
        params["sendType"] = 3
        
        ApiClient.post("/v1/user/ckMailCode", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The result is dropped when getView() returns null.
                getView()?.onCodeVerified()
            }
            
            override fun onFailed(error: SdkException) {
                getView()?.showError(error.errorMessage)
            }
        })
    }
}
