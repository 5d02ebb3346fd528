/*
 * Static facade over AdLoader.INSTANCE for Meta Audience Network banner, interstitial and rewarded
 * video ads, keyed by placement id. The banner call takes a size and a container but has no
 * listener parameter. The interstitial and rewarded video calls take this SDK's own listener
 * types.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.torrora.android.sdk.listener.FbInterstitialAdListener;
import com.torrora.android.sdk.listener.FbRewardedVideoAdListener;
import com.torrelia.login.AdLoader;

public class MetaAdManager {

    public static void loadBannerAd(Activity activity,
                                    String placementId,
                                    AdSize adSize,
                                    ViewGroup container){
        AdLoader.INSTANCE.loadBannerAd(activity,placementId,adSize,container);
    }

    public static void loadInterstitialAd(Activity activity,
                                          String placementId,
                                          FbInterstitialAdListener fbInterstitialAdListener){
        AdLoader.INSTANCE.loadInterstitialAd(activity,placementId,fbInterstitialAdListener);
    }

    public static void loadRewardedVideoAd(Activity activity,
                                    String placementId,
                                    FbRewardedVideoAdListener fbRewardedVideoAdListener){
        AdLoader.INSTANCE.loadRewardedVideoAd(activity,placementId,fbRewardedVideoAdListener);
    }
}
