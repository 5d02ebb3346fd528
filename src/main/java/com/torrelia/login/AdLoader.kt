/*
 * Wraps the Audience Network SDK for SDK start-up and for loading banner, interstitial and
 * rewarded video ads by placement id. A banner is attached to a container the caller supplies and
 * loads at once, with no listener. Interstitial and rewarded ads get an SDK listener that logs
 * each event and forwards it to the caller's optional listener. On load, that listener also
 * receives the concrete ad object. No ad object is kept here, and none of the load methods call
 * initialize, so the caller must run it.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.torrora.android.sdk.listener.FbInterstitialAdListener
import com.torrora.android.sdk.listener.FbRewardedVideoAdListener

internal object AdLoader {
    /**
     * Start-up is separate from loading: callers run it themselves, passing any activity, and only
     * its application context goes to the SDK.
     */
    fun initialize(activity: Activity) {
        AudienceNetworkAds
            .initialize(activity.applicationContext)
    }

    /**
     * The view is added to viewGroup before loadAd, so it sits in place while content arrives;
     * load success or failure is never reported back.
     */
    fun loadBannerAd(activity: Activity, placementId: String, adSize: AdSize, viewGroup: ViewGroup) {
        // Create an ad view with the placement id and size
        val adView: AdView = AdView(activity, placementId, adSize)
        // Add the ad view to the container
        viewGroup.addView(adView)
        // Request to load an ad
        adView.loadAd()
    }

    /**
     * Builds and starts loading an interstitial for the placement; with a null listener the ad
     * still loads, but the InterstitialAd instance is never handed to anyone.
     */
    fun loadInterstitialAd(activity: Activity, placementId: String, listener: FbInterstitialAdListener?) {
        val interstitialAd = InterstitialAd(activity, placementId)

        // The SDK listener can only be attached through the load config; each callback logs under
        // the GSMetaAdImpl tag, then forwards with a null-safe call.
        val loadAdConfig = interstitialAd.buildLoadAdConfig()
            .withAdListener(
                object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {
                        // Interstitial ad displayed callback
                        Log.e("GSMetaAdImpl", "Interstitial ad displayed.")
                        listener?.onInterstitialDisplayed(ad)
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        // Interstitial dismissed callback
                        Log.e("GSMetaAdImpl", "Interstitial ad dismissed.")
                        listener?.onInterstitialDismissed(ad)
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        // Ad error callback
                        Log.e("GSMetaAdImpl", "Interstitial ad failed to load: " + adError.errorMessage)
                        listener?.onError(ad, adError)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d("GSMetaAdImpl", "Interstitial ad is loaded and ready to be displayed!")
                        // Two calls fire on load: first the generic onAdLoaded with the Ad, then
                        // onInterstitialAdLoaded with the InterstitialAd captured from the
                        // enclosing call, which is how the caller gets an instance it can show
                        // later.
                        listener?.onAdLoaded(ad)
                        listener?.onInterstitialAdLoaded(interstitialAd)
                    }

                    override fun onAdClicked(ad: Ad) {
                        // Ad clicked callback
                        Log.d("GSMetaAdImpl", "Interstitial ad clicked!")
                        listener?.onAdClicked(ad)
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        // Ad impression logged callback
                        Log.d("GSMetaAdImpl", "Interstitial ad impression logged!")
                        listener?.onLoggingImpression(ad)
                    }
                }
            )
            .build()

        // Loading runs asynchronously; this returns before any callback above fires.
        interstitialAd.loadAd(loadAdConfig)
    }

    /**
     * Uses the same forwarding pattern as loadInterstitialAd; the caller receives the
     * RewardedVideoAd only through onRewardedVideoAdLoaded.
     */
    fun loadRewardedVideoAd(activity: Activity, placementId: String, listener: FbRewardedVideoAdListener?) {
        val rewardedVideoAd = RewardedVideoAd(activity, placementId)

        // Create the rewarded video ad listener
        val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onAdLoaded(ad: Ad) {
                Log.d("GSMetaAdImpl", "Rewarded video ad is loaded and ready to be displayed!")
                listener?.onAdLoaded(ad)
                // Hands over the RewardedVideoAd built above, after the generic onAdLoaded call.
                listener?.onRewardedVideoAdLoaded(rewardedVideoAd)
            }

            override fun onAdClicked(ad: Ad) {
                Log.d("GSMetaAdImpl", "Rewarded video ad clicked!")
                listener?.onAdClicked(ad)
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d("GSMetaAdImpl", "Rewarded video ad impression logged!")
                listener?.onLoggingImpression(ad)
            }

            // Completion and close callbacks carry no Ad, so the forwarded calls take no arguments
            // either.
            override fun onRewardedVideoCompleted() {
                Log.d("GSMetaAdImpl", "Rewarded video completed!")
                listener?.onRewardedVideoCompleted()
            }

            override fun onRewardedVideoClosed() {
                Log.d("GSMetaAdImpl", "Rewarded video ad closed!")
                listener?.onRewardedVideoClosed()
            }

            // Here ad is nullable, unlike the interstitial error callback, and it is forwarded
            // as-is, possibly null.
            override fun onError(ad: Ad?, error: AdError) {
                Log.e("GSMetaAdImpl", "Rewarded video ad failed to load: " + error.errorMessage)
                listener?.onError(ad, error)
            }
        }

        // Load the ad with all callbacks wired up
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener)
                .build(),
        )
    }
}
