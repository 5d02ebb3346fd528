/*
 * Static facade over AppLovinAds.INSTANCE for AppLovin MAX banner, interstitial and rewarded ads.
 * Interstitial and rewarded ads follow a load-then-show order. The load call takes the ad unit id,
 * this SDK's own listener and a revenue listener. The show call takes the MaxInterstitialAd or
 * MaxRewardedAd object plus an ad id string. The class is final and holds no state.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torrora.android.sdk.listener.ApplovinInterstitialAdListener;
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener;
import com.torrelia.login.AppLovinAds;

public final class ApplovinManager {

    /**
     * The SDK key is not used here (AppLovinAds.init reads it from the settings); bannerAdViewId is
     * the banner height in pixels.
     */
    public static void loadBannerAd(Activity activity, String sdkKey, String adUnitId, int bannerAdViewId,
                          ViewGroup container, MaxAdViewAdListener adViewAdListener,   MaxAdRevenueListener revenueListener
    ){

        // The caller's sdkKey is not forwarded; a literal null fills the third argument instead.
        AppLovinAds.INSTANCE.loadBanner(activity,adUnitId,null,bannerAdViewId,
                container,
                adViewAdListener,revenueListener);
    }

    public static void loadInterstitialAd(Activity activity, String adUnitId, ApplovinInterstitialAdListener applovinInterstitialAdListener, MaxAdRevenueListener revenueListener) {
        AppLovinAds.INSTANCE.loadInterstitial(activity,adUnitId,applovinInterstitialAdListener,revenueListener);
    }

    /**
     * maxInterstitialAd is the object the load step produced; adId is passed through as given.
     */
    public static void showInterstitialAd(Activity activity, MaxInterstitialAd maxInterstitialAd, String adId) {
        AppLovinAds.INSTANCE.showInterstitial(activity,maxInterstitialAd,adId);
    }

    public static void loadRewardedAd(Activity activity, String adUnitId, ApplovinRewardedAdListener applovinRewardedAdListener, MaxAdRevenueListener revenueListener) {
        AppLovinAds.INSTANCE.loadRewarded(activity,adUnitId,applovinRewardedAdListener,revenueListener);
    }

    /**
     * Same order as the interstitial: pass the MaxRewardedAd that loadRewardedAd produced.
     */
    public static void showRewardedAd(Activity activity, MaxRewardedAd maxRewardedAd, String adId) {
        AppLovinAds.INSTANCE.showRewarded(activity,maxRewardedAd,adId);
    }
}
