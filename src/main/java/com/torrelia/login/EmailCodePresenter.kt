/*
 * Presenter for an email-binding screen. It requests a verification code for an address, then
 * submits the address, code and password to bind that email, both through AccountApi. Each request
 * reports to EmailCodeView through its own success and failure callbacks, and failures pass the
 * SdkException through intact. The presenter keeps no state between the two calls, so the view
 * decides when to call each.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * 发送邮箱验证码 Presenter
 */
class EmailCodePresenter(view: EmailCodeView) : BasePresenter<EmailCodePresenter.EmailCodeView>(view) {

    /**
     * Looked up on every access; a null view turns results into no-ops.
     */
    private val view: EmailCodeView?
        get() = getView()

    interface EmailCodeView {
        /**
         * 验证码发送成功
         */
        fun onCodeSent()

        /**
         * 验证码发送失败
         */
        fun onCodeFailed(sdkException: SdkException)

        /**
         * 绑定邮箱成功
         */
        fun onEmailBound()

        /**
         * 绑定邮箱失败
         */
        fun onEmailBindFailed(sdkException: SdkException)
    }

    /**
     * Unlike BaseEmailCodePresenter, the results carry no email or type, so the view cannot tell
     * overlapping requests apart.
     */
    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(
            email,
            type,
            object : ApiCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    handleResult(data as JSONObject)
                }

                override fun onFailed(error: SdkException) {
                    view?.onCodeFailed(error)
                }

                fun handleResult(result: JSONObject) {
                    view?.onCodeSent()
                }
            },
        )
    }

    /**
     * Binds the email, with its code and a password, to the current account (the bind-email
     * screen's submit).
     */
    fun bindEmail(email: String, code: String, password: String) {
        // The returned JSONObject is not read; only success or failure reaches the view.
        AccountApi.bindEmail(
            email,
            code,
            password,
            object : ApiCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    handleResult(data as JSONObject)
                }

                override fun onFailed(error: SdkException) {
                    view?.onEmailBindFailed(error)
                }

                fun handleResult(result: JSONObject) {
                    view?.onEmailBound()
                }
            },
        )
    }
}
