/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

public class AppLovinSdk {

    /** The API level the SDK's calls are written for. */
    public static final String VERSION = "13.0.0";

    private static AppLovinSdk instance;
    private static double adRevenue;
    private static MaxReward reward = new MaxReward(0, "");
    private static MaxError loadError;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize key " + configuration.getSdkKey()
                + " provider " + configuration.getMediationProvider());
        // Always reports success on the main thread with a new AppLovinSdkConfiguration; the SDK
        // key is only logged, never checked.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** Stand-in only: the revenue (USD) every displayed ad pays from now on (0 until set). */
    public static void setAdRevenue(double revenue) {
        adRevenue = revenue;
    }

    /** Stand-in only: the reward rewarded ads grant from now on (0 and "" until set). */
    public static void setReward(int amount, String label) {
        reward = new MaxReward(amount, label);
    }

    /** Stand-in only: every load fails with this error until it is set back to null (message). */
    public static void setLoadError(int code, String message) {
        loadError = message == null ? null : new MaxError(code, message);
    }

    public static double getAdRevenue() {
        return adRevenue;
    }

    public static MaxReward getReward() {
        return reward;
    }

    public static MaxError getLoadError() {
        return loadError;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
