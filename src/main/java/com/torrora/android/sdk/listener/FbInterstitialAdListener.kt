/*
 * Adds to the Facebook ads interstitial listener one callback that hands over the loaded
 * InterstitialAd instance.
 */
package com.torrora.android.sdk.listener

import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * A Meta interstitial's events, and the ad itself once it has loaded.
 */
interface FbInterstitialAdListener : InterstitialAdListener {
    fun onInterstitialAdLoaded(ad: InterstitialAd)
}
