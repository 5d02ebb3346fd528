/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; the part its full-screen ads share. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loading succeeds (unless a test set a load error) and makes the ad ready; showing a ready ad runs
 * displayed, revenue paid, the reward for a rewarded listener, then hidden.
 */
public abstract class MaxFullscreenAd {

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    protected MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Log.d("AppLovinSdk", getClass().getSimpleName() + " loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = AppLovinSdk.getLoadError();
            if (error == null) {
                ready = true;
            }
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                listener.onAdLoaded(new MaxAd(adUnitId, "AppLovin", AppLovinSdk.getAdRevenue(), null));
            }
        });
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    public void showAd(String placement, Activity activity) {
        Log.d("AppLovinSdk", getClass().getSimpleName() + " showAd " + adUnitId + " placement " + placement
                + " on " + activity.getClass().getSimpleName());
        MaxAd ad = new MaxAd(adUnitId, "AppLovin", AppLovinSdk.getAdRevenue(), placement);
        boolean wasReady = ready;
        ready = false;
        // Nothing goes on screen: displayed, revenue, reward and hidden all run in one main-thread
        // task, where MAX shows a full-screen ad and reports hidden only when the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!wasReady) {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(-24, "Attempting to show ad that is not ready"));
                }
                return;
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, AppLovinSdk.getReward());
            }
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
