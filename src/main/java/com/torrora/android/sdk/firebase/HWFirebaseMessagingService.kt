/*
 * Passes Firebase's new tokens and incoming messages straight to the game's HWFirebaseCallback
 * without filtering them.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torrelia.login.CallbackRegistry

/**
 * The SDK's push service: a new token and each message go to the game's HWFirebaseCallback.
 */
class HWFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The callback is looked up on every event, so the game's latest registration in
        // CallbackRegistry is the one that receives it.
        CallbackRegistry.firebaseCallback.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        CallbackRegistry.firebaseCallback.onMessageReceived(message)
    }
}
