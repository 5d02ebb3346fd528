/*
 * Single no-argument callback; as a fun interface it can be a Kotlin lambda.
 */
package com.torrora.android.sdk.listener

/**
 * A flow that has ended, whatever its result.
 */
fun interface CallBackListener {
    fun onFinish()
}
