/*
 * Logging out only writes a debug log line; no callback or state is touched.
 */
package com.torrelia.login

import android.util.Log

/**
 * The TapTap account (openType "21"). Its sign-in keeps no session on the device, so logout has
 * nothing to clear.
 */
object ThirdAccountManager {

    fun logout() {
        Log.d("GSThirdAccountManager", "taptap logout")
    }
}
