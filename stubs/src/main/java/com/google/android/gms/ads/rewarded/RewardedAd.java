/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Log.d("MobileAds", "RewardedAd load " + adUnitId);
        RewardedAd ad = new RewardedAd(adUnitId);
        // Never fails, and context and request are ignored; show grants the reward set on
        // MobileAds, not one from the ad unit.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    /** Shows once: showed, impression, the paid value, the reward, then dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showOnce(activity, rewardListener);
    }
}
