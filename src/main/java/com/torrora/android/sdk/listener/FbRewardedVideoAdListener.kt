/*
 * Adds to the Facebook ads rewarded-video listener one callback that hands over the loaded
 * RewardedVideoAd instance.
 */
package com.torrora.android.sdk.listener

import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

/**
 * A Meta rewarded video's events, and the ad itself once it has loaded.
 */
interface FbRewardedVideoAdListener : RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded(ad: RewardedVideoAd)
}
