/*
 * Holds the two DMA answers in one shared instance: setConsent overwrites both, release clears
 * both, and null means no answer is held.
 */
package com.core.login

import android.content.Context
import android.util.Log

/**
 * The player's DMA choice (EU Digital Markets Act: ad personalisation, sharing of user data),
 * held from the DMA screen's answer until that screen releases it. The screen itself stores the
 * choice in SDK_DMA_OPTION for later runs. Not the UMP ConsentManager of com.torrelia.login.
 */
class ConsentManager private constructor() {

    /**
     * Nullable so that no answer differs from a declined one; both fields are always set and
     * cleared together.
     */
    private var adPersonalization: Boolean? = null
    private var userData: Boolean? = null

    fun setConsent(adPersonalization: Boolean, userData: Boolean) {
        Log.d(TAG, "setConsent ad_personalization=$adPersonalization user_data=$userData")
        this.adPersonalization = adPersonalization
        this.userData = userData
    }

    /** The DMA screen is gone: the held choice is dropped. */
    fun release(context: Context) {
        Log.d(TAG, "release ad_personalization=$adPersonalization user_data=$userData")
        adPersonalization = null
        userData = null
    }

    companion object {
        private const val TAG = "GSDmaConsent"
        private val instance = ConsentManager()

        @JvmStatic
        fun getInstance(): ConsentManager = instance
    }
}
