/*
 * Static facade over AdMobHelper.INSTANCE for AdMob banner, interstitial, rewarded and
 * rewarded-interstitial ads. Each full-screen format is split into a load step and a show step.
 * The load call takes the ad unit id and a load callback that receives the ad object, and that
 * object is what the caller later hands to the matching show method. Paid-event listeners are
 * attached at load time, while full-screen and reward listeners are supplied at show time.
 */
package com.torrora.android.sdk;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.torrelia.login.AdMobHelper;

public class AdmobManager {

    /**
     * Banners have no separate show step: the AdView passed in is the one that gets loaded, with
     * adListener for its events and onPaidEventListener for revenue.
     */
    public static void loadBannerAd(AdView adView, AdListener adListener, OnPaidEventListener onPaidEventListener){
        AdMobHelper.INSTANCE.loadBanner(adView, adListener, onPaidEventListener);
    }

    public static void loadInterstitialAd(Activity activity, String adUnitId,
                                          InterstitialAdLoadCallback adLoadCallback, OnPaidEventListener onPaidEventListener){
        AdMobHelper.INSTANCE.loadInterstitial(activity,adUnitId,adLoadCallback,onPaidEventListener);
    }

    /**
     * interstitialAd must be the object delivered to the load callback of loadInterstitialAd; this
     * method does not load one itself.
     */
    public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd,
                                   FullScreenContentCallback fullScreenContentCallback){
        AdMobHelper.INSTANCE.showInterstitial(activity,interstitialAd,fullScreenContentCallback);
    }

    public static void loadRewardedAd(Activity activity, String adUnitId,
                                      RewardedAdLoadCallback adLoadCallback, OnPaidEventListener onPaidEventListener){
        AdMobHelper.INSTANCE.loadRewarded(activity,adUnitId,adLoadCallback, onPaidEventListener);
    }

    /**
     * Reward grants go to onUserEarnedRewardListener, which is separate from the
     * fullScreenContentCallback that reports the ad being shown and dismissed.
     */
    public static void showRewardedAd(Activity activity,RewardedAd rewardedAd,
                                      FullScreenContentCallback fullScreenContentCallback,
                                      OnUserEarnedRewardListener onUserEarnedRewardListener){
        AdMobHelper.INSTANCE.showRewarded(activity,rewardedAd,
                fullScreenContentCallback,onUserEarnedRewardListener);
    }



    public static void loadRewardedInterstitialAd(Activity activity, String adUnitId,
                                                  RewardedInterstitialAdLoadCallback
                                                          rewardedInterstitialAdLoadCallback, OnPaidEventListener onPaidEventListener){
        AdMobHelper.INSTANCE.loadRewardedInterstitial(activity,adUnitId,
                rewardedInterstitialAdLoadCallback, onPaidEventListener);
    }

    /**
     * Same pairing as showRewardedAd, for the object delivered by loadRewardedInterstitialAd.
     */
    public static void showRewardedInterstitialAd(Activity activity,RewardedInterstitialAd rewardedInterstitialAd,
                                                  FullScreenContentCallback fullScreenContentCallback,OnUserEarnedRewardListener onUserEarnedRewardListener){
        AdMobHelper.INSTANCE.showRewardedInterstitial(activity,rewardedInterstitialAd,
                fullScreenContentCallback,onUserEarnedRewardListener);
    }

}
