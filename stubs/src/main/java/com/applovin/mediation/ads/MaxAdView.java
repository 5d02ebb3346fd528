/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;

    /** Built without a Context, as MAX allows: the view uses the application's. */
    public MaxAdView(String adUnitId) {
        super(ActivityThread.currentApplication());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /** The banner loads and, being on screen, pays its revenue. */
    public void loadAd() {
        Log.d("AppLovinSdk", "MaxAdView loadAd " + adUnitId + " placement " + placement);
        // Each call gives one load and one revenue callback and never refreshes, unlike MAX
        // banners, which refresh on their own by default.
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = AppLovinSdk.getLoadError();
            if (error != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, "AppLovin", AppLovinSdk.getAdRevenue(), placement);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
