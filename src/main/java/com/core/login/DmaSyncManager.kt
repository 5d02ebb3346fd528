/*
 * Sends one combined flag through a shared instance: ad personalisation true with user data false
 * sends false, and only true with true sends true.
 */
package com.core.login

import android.content.Context
import android.util.Log
import com.torrora.android.sdk.firebase.HWFirebaseManager

/**
 * Hands the DMA choice to the SDK's partners. Firebase takes one setting, granted only when both
 * ad personalisation and user data are; it is stored as SDK_DMA_OPTION/firebase, so the detailed
 * DMA screen opens on the same choice.
 */
class DmaSyncManager private constructor() {

    fun sync(context: Context, adPersonalization: Boolean, userData: Boolean) {
        Log.d(TAG, "sync ad_personalization=$adPersonalization user_data=$userData")
        HWFirebaseManager.getInstance().setDMAConfig(adPersonalization && userData)
    }

    companion object {
        private const val TAG = "GSDmaSync"
        private val instance = DmaSyncManager()

        @JvmStatic
        fun getInstance(): DmaSyncManager = instance
    }
}
