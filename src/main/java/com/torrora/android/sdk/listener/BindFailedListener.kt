/*
 * Fun interface, so a Kotlin lambda taking the server's code and message can implement it.
 */
package com.torrora.android.sdk.listener

/**
 * A bind that the server refused.
 */
fun interface BindFailedListener {
    fun onFailed(code: Int, msg: String?)
}
