/*
 * The game implements this interface and registers it in CallbackRegistry; HWFirebaseManager calls
 * onGetToken, and the messaging service calls the other two.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

/**
 * The game's push callback: the token asked for, a new token, a message received.
 */
interface HWFirebaseCallback {
    fun onGetToken(success: Boolean, token: String?)
    fun onNewToken(token: String?)
    fun onMessageReceived(message: RemoteMessage?)
}
