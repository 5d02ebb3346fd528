/*
 * Extends AppLovin's MaxAdListener with a callback that hands the loaded MaxInterstitialAd itself
 * to the listener.
 */
package com.torrora.android.sdk.listener

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * An AppLovin interstitial's events, and the ad itself once it has loaded.
 */
interface ApplovinInterstitialAdListener : MaxAdListener {
    fun onInterstitialAdLoaded(ad: MaxInterstitialAd)
}
