/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Log.d("AppLovinSdk", "MaxInterstitialAd loadAd " + adUnitId);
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

    /** Shows a loaded ad once: displayed, revenue paid, then hidden. */
    public void showAd(String placement, Activity activity) {
        Log.d("AppLovinSdk", "MaxInterstitialAd showAd " + adUnitId + " placement " + placement
                + " on " + activity.getClass().getSimpleName());
        MaxAd ad = new MaxAd(adUnitId, "AppLovin", AppLovinSdk.getAdRevenue(), placement);
        boolean wasReady = ready;
        ready = false;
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
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
