/*
 * Wraps the AppLovin MAX SDK so callers can set it up from config, load and show interstitial,
 * rewarded and banner ads, and have each paid impression reported. init reads config flags and
 * sets sdkEnabled. loadRewarded and both show methods return early while that flag is false. Each
 * load method builds its ad object, attaches a forwarder or the caller's listener, and hooks a
 * revenue callback. That callback reports to Adjust when config allows, then passes the ad to the
 * caller's revenue listener. Showing is a separate later step that acts only once the ad object
 * reports ready.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.ApplovinInterstitialAdListener
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener
import util.RetryCounter

object AppLovinAds {
    /**
     * Becomes true once the SDK class resolves and the Applovin_Enable flag is set, before the SDK
     * key is even read.
     */
    private var sdkEnabled = false
    /**
     * Each loadRewarded call overwrites this field. The forwarder gets the listener directly, not
     * through this field.
     */
    private var rewardedListener: ApplovinRewardedAdListener? = null

    fun init(context: Context) {
        // Any Exception thrown here, including one from reading the flag, is logged and returns
        // with sdkEnabled still false.
        try {
            // touches the AppLovin SDK to check that it is present
            val sdkKey = AppLovinSdk.VERSION
            if (!ConfigReader.getBoolean(context, "Applovin_Enable")) {
                return
            }
            sdkEnabled = true
        } catch (e: java.lang.Exception) {
            Log.d("GSApplovin", "no sdk")
            return
        }
        var sdkKey = ConfigReader.getString(context, "applovin.sdk.key")
        // TextUtils.isEmpty is true for both null and an empty string. Either one ends init here,
        // with sdkEnabled already true but the SDK never initialised.
        if (TextUtils.isEmpty(sdkKey)) {
            return
        }

        val initConfigurationBuilder =
            AppLovinSdkInitializationConfiguration.builder(sdkKey)
        initConfigurationBuilder.setMediationProvider( AppLovinMediationProvider.MAX );
        initConfigurationBuilder.setSegmentCollection(MaxSegmentCollection.builder().build())
        // init returns without waiting, so only this callback marks when setup has finished.
        AppLovinSdk.getInstance(context).initialize(initConfigurationBuilder.build()) {
            onSdkInitialized(it)
        }
    }

    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        Log.d("GSApplovin", "init sdk success");
    }

    /**
     * Does nothing if the SDK is disabled or the ad is not ready yet. A null placement uses the
     * showAd overload that takes no placement.
     */
    fun showInterstitial(activity: Activity , interstitialAd: MaxInterstitialAd, placement: String?) {
        if (!sdkEnabled) {
            return
        }
        if (interstitialAd.isReady) {
            if (placement != null) {
                interstitialAd.showAd(placement, activity)
            } else {
                interstitialAd.showAd(activity);
            }
        }
    }

    /**
     * Same as showInterstitial, but a not-ready ad is logged, so a skipped show shows up in
     * logcat.
     */
    fun showRewarded(activity: Activity, rewardedAd: MaxRewardedAd, placement: String?) {
        if (!sdkEnabled) {
            return
        }
        if (rewardedAd.isReady) {
            if (placement != null) {
                rewardedAd.showAd(placement, activity)
            } else {
                rewardedAd.showAd(activity);
            }
        }else{
            Log.d("GSApplovin", "show RewardedAd not ready")
        }
    }

    /**
     * Creates a new MaxInterstitialAd on each call and keeps no reference to it. The caller
     * receives it through onInterstitialAdLoaded and must pass that object to showInterstitial.
     */
    fun loadInterstitial(activity: Activity, adUnitID: String, listener: ApplovinInterstitialAdListener?, revenueListener:MaxAdRevenueListener?) {
        val interstitialAd = MaxInterstitialAd(adUnitID)

        interstitialAd.setListener(InterstitialAdForwarder(listener, interstitialAd))
        interstitialAd.setRevenueListener { maxAd -> reportInterstitialRevenue(revenueListener, maxAd) }

        interstitialAd.loadAd()
    }

    fun loadRewarded(activity: Activity, adUnitID: String, listener: ApplovinRewardedAdListener?, revenueListener:MaxAdRevenueListener?) {
        Log.d("GSApplovin", "loadAd $adUnitID")
        if (!sdkEnabled) {
            return
        }
        rewardedListener = listener
        // getInstance returns the SDK's rewarded ad for this unit ID. Repeated calls with the same
        // ID therefore re-set listeners on that object.
        val rewardedAd = MaxRewardedAd.getInstance(adUnitID)

        // A new counter for each loadRewarded call, shared only with this forwarder across its
        // retries.
        val retryCounter = RetryCounter()
        rewardedAd.setListener(RewardedAdForwarder(listener, rewardedAd, retryCounter))
        rewardedAd.setRevenueListener { maxAd -> reportRewardedRevenue(revenueListener, maxAd) }
        rewardedAd.loadAd()
    }

    /**
     * size becomes the banner height in pixels and the width fills the container. The view is
     * added before loading, so it stays in the container even if the load fails.
     */
    fun loadBanner(activity: Activity, adUnitID: String, placement:String?, size: Int, container: ViewGroup, listener: MaxAdViewAdListener?, revenueListener:MaxAdRevenueListener?) {
        val maxAdView = MaxAdView(adUnitID)
        maxAdView.setListener(listener)
        maxAdView.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size));
        container.addView(maxAdView);
        maxAdView.setRevenueListener { maxAd -> reportBannerRevenue(revenueListener, maxAd) }
        if (placement!=null){
            maxAdView.setPlacement(placement);
        }
        maxAdView.loadAd();
    }

    /**
     * All three report functions send to Adjust first, then hand the same ad to the optional
     * caller listener.
     */
    private fun reportBannerRevenue(revenueListener: MaxAdRevenueListener?, ad: MaxAd) {
        sendAdjustRevenue(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    private fun reportRewardedRevenue(revenueListener: MaxAdRevenueListener?, ad: MaxAd) {
        sendAdjustRevenue(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
    private fun reportInterstitialRevenue(revenueListener: MaxAdRevenueListener?, ad: MaxAd) {
        sendAdjustRevenue(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /**
     * Checks the Adjust_Ad_Revenue flag on every paid impression. Revenue is sent in USD, with
     * network, ad unit and placement taken from the MaxAd.
     */
    private fun sendAdjustRevenue(ad: MaxAd){
        if (ConfigReader.getBoolean(SDKImpl.getInstance().getContext(), "Adjust_Ad_Revenue")) {
            val adjustAdRevenue = AdjustAdRevenue("applovin_max_sdk");
            adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
            adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
            adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
            adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
            // Track ad revenue
            Adjust.trackAdRevenue(adjustAdRevenue);
        }
    }


}
