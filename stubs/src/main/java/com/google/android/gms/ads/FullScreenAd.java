/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; the part its full-screen ads share. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A loaded full-screen ad: shows once (showed, impression, the paid value, the reward if any, then
 * dismissed); a second show fails.
 */
public abstract class FullScreenAd {

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void showOnce(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.d("MobileAds", getClass().getSimpleName() + " show " + adUnitId + " on " + activity.getClass().getSimpleName());
        // The whole show, dismissal included, runs in one main-thread post with no user input and
        // the activity is only logged; a real ad stays on screen until the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(MobileAds.getPaidValue());
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(MobileAds.getReward());
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
