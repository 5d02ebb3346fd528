/* Stand-in for Adjust (com.adjust.sdk:adjust-android): attribution, did not resolve here; logs what it is given. */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";
    private static String adid;

    public static void initSdk(AdjustConfig config) {
        Log.d(TAG, "initSdk " + config);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue);
    }

    /** The device's Adjust id: made once at random, then the same for the process. */
    public static void getAdid(OnAdidReadListener listener) {
        synchronized (Adjust.class) {
            if (adid == null) {
                // A random id made on the device; Adjust's real adid is assigned by its servers.
                adid = UUID.randomUUID().toString().replace("-", "");
            }
        }
        String id = adid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(id));
    }
}
