/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Collections;

public class MobileAds {

    private static AdValue paidValue = new AdValue(0L, "USD");
    private static RewardItem reward = new RewardItem(0, "");

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("MobileAds", "initialize " + context.getPackageName());
        // No mediation adapters in the stand-in: the status map is empty.
        InitializationStatus status = new InitializationStatus(Collections.emptyMap());
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** Stand-in only: the value every impression pays from now on (0 USD until set). */
    public static void setPaidValue(long valueMicros, String currencyCode) {
        paidValue = new AdValue(valueMicros, currencyCode);
    }

    /** Stand-in only: the reward rewarded formats grant from now on (0 and "" until set). */
    public static void setReward(int amount, String type) {
        reward = new RewardItem(amount, type);
    }

    public static AdValue getPaidValue() {
        return paidValue;
    }

    public static RewardItem getReward() {
        return reward;
    }
}
