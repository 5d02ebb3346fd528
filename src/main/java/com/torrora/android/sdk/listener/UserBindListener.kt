/*
 * Fun interface; the bind test expects (1, the email) after an email bind.
 */
package com.torrora.android.sdk.listener

/**
 * The result of a bind: code 1 with the bound account name, else the error code and message.
 */
fun interface UserBindListener {
    fun onResult(code: Int, msg: String?)
}
