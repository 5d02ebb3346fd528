/*
 * Fun interface; the bind test passes a lambda and gets (1, "bound"), then (0, "not bound").
 */
package com.torrora.android.sdk.listener

/**
 * Whether a third-party account is bound: code 1 bound, 0 not bound, else the error code.
 */
fun interface CheckThirdBindListener {
    fun onResult(code: Int, msg: String?)
}
