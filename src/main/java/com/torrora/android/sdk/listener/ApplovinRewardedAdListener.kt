/*
 * Extends AppLovin's MaxRewardedAdListener with a callback that hands the loaded MaxRewardedAd
 * itself to the listener.
 */
package com.torrora.android.sdk.listener

import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * An AppLovin rewarded ad's events, and the ad itself once it has loaded.
 */
interface ApplovinRewardedAdListener : MaxRewardedAdListener {
    fun onRewardedAdLoaded(ad: MaxRewardedAd)
}
