/*
 * Keeps one shared instance that stores the Firebase DMA choice and fetches the push token. The
 * choice is saved through ActivityHelper under SDK_DMA_OPTION, using the SDK's application
 * context. The token fetch runs asynchronously, and its outcome reaches the game's callback in
 * CallbackRegistry.
 */
package com.torrora.android.sdk.firebase

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.torrelia.login.ActivityHelper
import com.torrelia.login.CallbackRegistry
import com.torrora.android.sdk.SDKImpl

/**
 * Firebase for the SDK: the DMA choice for Firebase, and the push token for the game's
 * HWFirebaseCallback.
 */
class HWFirebaseManager private constructor() {

    /** Stores the choice as SDK_DMA_OPTION/firebase (1 granted, 0 denied), read back by the DMA screen. */
    fun setDMAConfig(granted: Boolean) {
        Log.d(TAG, "setDMAConfig $granted")
        // Saved as an int rather than a boolean, so readers must compare with 1 and 0.
        ActivityHelper.saveValue(SDKImpl.getInstance().context, "SDK_DMA_OPTION", "firebase", if (granted) 1 else 0)
    }

    /** Asks Firebase for this install's push token; the game hears onGetToken. */
    fun getToken() {
        // The listener runs once the Firebase task completes; a failed task gives the game false
        // and a null token instead of throwing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                CallbackRegistry.firebaseCallback.onGetToken(true, task.result)
            } else {
                Log.w(TAG, "getToken failed " + task.exception)
                CallbackRegistry.firebaseCallback.onGetToken(false, null)
            }
        }
    }

    companion object {
        private const val TAG = "GSFirebase"
        /**
         * Created when the companion loads, and the private constructor makes it the only
         * instance.
         */
        private val instance = HWFirebaseManager()

        @JvmStatic
        fun getInstance(): HWFirebaseManager = instance
    }
}
