/*
 * Forwards a password change to AccountApi and reports back to the view. Any success payload is
 * cast to JSONObject, which throws on any other type, and then calls onPasswordChanged. A failure
 * passes the SdkException message to onPasswordChangeFailed.
 */
package com.torrelia.login

import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {

    interface ChangePasswordView {
        fun onPasswordChanged()
        fun onPasswordChangeFailed(errorMsg: String)
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        AccountApi.changePassword(oldPwd, newPwd, object : ApiCallback<Any> {
            override fun onSuccess(data: Any) {
                handleResult(data as JSONObject)
            }

            override fun onFailed(error: SdkException) {
                view?.onPasswordChangeFailed(error.errorMessage)
            }

            fun handleResult(result: JSONObject) {
                view?.onPasswordChanged()
            }
        })
    }
}
