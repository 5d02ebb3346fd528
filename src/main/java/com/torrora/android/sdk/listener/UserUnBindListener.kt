/*
 * Fun interface; the bind test expects (1, "success") after a TapTap unbind.
 */
package com.torrora.android.sdk.listener

/**
 * The result of an unbind: code 1 on success, else the error code and message.
 */
fun interface UserUnBindListener {
    fun onResult(code: Int, msg: String?)
}
