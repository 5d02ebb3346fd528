/*
 * Success carries nothing; failure carries a code and a non-null message.
 */
package com.torrora.android.sdk.listener

/**
 * The result of sending an email code.
 */
interface SendEmailCodeListener {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
}
