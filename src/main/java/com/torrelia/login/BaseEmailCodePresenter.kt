/*
 * Generic presenter that asks AccountApi to send an email verification code and reports the
 * outcome to its view. Both callbacks echo the email and type back, so one view can match each
 * result to its request. Subclasses fix the view type, which must implement EmailCodeSenderView.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * 发送邮箱验证码 Presenter
 */
abstract class BaseEmailCodePresenter<V : BaseEmailCodePresenter.EmailCodeSenderView>(view: V) : BasePresenter<V>(view) {

    /**
     * Read from BasePresenter on every access; when it is null, the result callbacks below do
     * nothing.
     */
    private val view: EmailCodeSenderView?
        get() = getView()

    interface EmailCodeSenderView {
        /**
         * 验证码发送成功
         */
        fun onCodeSent(email: String?, type: Int)

        /**
         * 验证码发送失败
         */
        fun onCodeSendFailed(email: String?, type: Int, message: String?)
    }

    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(
            email,
            type,
            object : ApiCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    handleResult(data as JSONObject)
                }

                override fun onFailed(error: SdkException) {
                    view?.onCodeSendFailed(email, type, error.errorMessage)
                }

                // The JSONObject content is not inspected; reaching onSuccess alone triggers
                // onCodeSent.
                fun handleResult(result: JSONObject) {
                    view?.onCodeSent(email, type)
                }
            },
        )
    }
}
