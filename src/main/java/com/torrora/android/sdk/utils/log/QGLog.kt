/*
 * Single debug call that passes the tag and message straight to android.util.Log.
 */
package com.torrora.android.sdk.utils.log

import android.util.Log

/**
 * The SDK's log.
 */
object QGLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
