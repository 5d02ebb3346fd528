/* Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        // Only logs; the real call starts the Audience Network SDK.
        Log.d("AudienceNetworkAds", "initialize " + context.getPackageName());
    }
}
