package com.torrelia.login

import com.qg.eventbus.EventBus
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.SendEmailCodeListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.model.QGUserHolder
import org.json.JSONObject

/**
 * Manages email-based account operations.
 *
 * Provides methods for sending verification codes, logging in with email+password,
 * and binding/changing-bind of email accounts. Login results are posted to EventBus,
 * the others are delivered via listener callbacks.
 */
object EmailAccountManager {
    /**
     * Sends a verification code of type 3 to the given email.
     * Calls [SendEmailCodeListener.onSuccess] or [SendEmailCodeListener.onFailure].
     */
    fun sendResetCode(email: String, callBack: SendEmailCodeListener) {
        // Reset codes pass type 3 and bind codes type 2. The request is otherwise the same.
        AccountApi.sendEmailCode(email, 3, ResetCodeCallback(callBack))
    }

    /**
     * Sends a verification code of type 2 to the given email.
     * Calls [SendEmailCodeListener.onSuccess] or [SendEmailCodeListener.onFailure].
     */
    fun sendBindCode(email: String, callBack: SendEmailCodeListener) {
        AccountApi.sendEmailCode(email, 2, BindCodeCallback(callBack))
    }

    /**
     * Logs in with email and password. Posts QGUserHolder via EventBus
     * with stateCode=1 (success) or stateCode=3 (failure).
     */
    fun loginWithEmail(email: String, password: String) {
        // No result is returned here. The outcome reaches only EventBus subscribers that are
        // registered when the response arrives.
        AccountApi.loginWithPassword(email, password, PasswordLoginCallback())
    }

    /**
     * Verifies a code for the given email.
     * Calls [DataCallBack.onSuccess] or [DataCallBack.onFailure].
     */
    fun verifyCode(email: String, code: String, callBack: DataCallBack<String>) {
        AccountApi.verifyCode(email, code, VerifyCodeCallback(callBack))
    }

    /**
     * Binds the given email to the current user account.
     * Calls [UserBindListener.onResult] with 1 for success, or the error code.
     */
    fun bindEmail(email: String, code: String, password: String, listener: UserBindListener) {
        AccountApi.bindEmail(email, code, password, BindEmailCallback(listener, email))
    }

    /**
     * Changes the bound email — requires both old and new email verification codes.
     * Calls [UserBindListener.onResult] with 1 for success, or the error code.
     */
    fun changeBindEmail(
        oldEmail: String, oldCode: String,
        newEmail: String, newCode: String,
        listener: UserBindListener
    ) {
        AccountApi.changeBindEmail(oldEmail, oldCode, newEmail, newCode, ChangeBindCallback(listener, newEmail))
    }

    /**
     * Only the outcome is forwarded. The response JSON is discarded.
     */
    private class ResetCodeCallback(private val callBack: SendEmailCodeListener) : ApiCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            callBack.onSuccess()
        }

        override fun onFailed(error: SdkException) {
            callBack.onFailure(error.code, error.errorMessage)
        }
    }

    private class BindCodeCallback(private val callBack: SendEmailCodeListener) : ApiCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            callBack.onSuccess()
        }

        override fun onFailed(error: SdkException) {
            callBack.onFailure(error.code, error.errorMessage)
        }
    }

    private class PasswordLoginCallback : ApiCallback<JSONObject> {
        /**
         * The success holder carries just stateCode 1. Nothing from the response body is copied
         * into it.
         */
        override fun onSuccess(data: JSONObject) {
            val userHolder = QGUserHolder()
            userHolder.setStateCode(1)
            EventBus.getDefault().post(userHolder)
        }

        /**
         * Failure holders carry stateCode 3 together with the server's error code and message.
         */
        override fun onFailed(error: SdkException) {
            val userHolder = QGUserHolder()
            userHolder.setStateCode(3)
            userHolder.setErrorCode(error.code)
            userHolder.setMsg(error.errorMessage)
            EventBus.getDefault().post(userHolder)
        }
    }

    private class VerifyCodeCallback(private val callBack: DataCallBack<String>) : ApiCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            // Callers receive the constant "success" rather than any response data.
            callBack.onSuccess("success")
        }

        override fun onFailed(error: SdkException) {
            // Only the message is forwarded. The error code is dropped.
            callBack.onFailure(error.errorMessage)
        }
    }

    /**
     * The first argument of onResult marks the outcome: 1 with the email on success, the error
     * code with the message on failure.
     */
    private class BindEmailCallback(private val listener: UserBindListener, private val email: String) : ApiCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            listener.onResult(1, email)
        }

        override fun onFailed(error: SdkException) {
            listener.onResult(error.code, error.errorMessage)
        }
    }

    /**
     * On success the new email is reported, not the old one.
     */
    private class ChangeBindCallback(private val listener: UserBindListener, private val email: String) : ApiCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            listener.onResult(1, email)
        }

        override fun onFailed(error: SdkException) {
            listener.onResult(error.code, error.errorMessage)
        }
    }
}
