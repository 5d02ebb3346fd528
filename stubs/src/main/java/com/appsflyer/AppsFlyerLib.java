/* Stand-in for AppsFlyer (com.appsflyer:af-android-sdk): attribution; the served 6.12.2 lacks MediationNetwork; logs what it is given. */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private boolean launched;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey " + devKey);
        if (listener != null) {
            conversionListener = listener;
        }
        return this;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    /**
     * Starts the session. With no campaign known to the stand-in the install is organic; it is a
     * first launch only on the first start of the process.
     */
    public void start(Context context) {
        Log.d(TAG, "start " + context.getPackageName());
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", !launched);
        launched = true;
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
        }
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        // Only logs here; the real library reports the revenue event to AppsFlyer.
        Log.d(TAG, "logAdRevenue " + adRevenueData + " " + additionalParameters);
    }
}
