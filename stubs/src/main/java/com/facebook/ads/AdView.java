/* Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** No listener is given, so a banner load has nobody to tell. */
    public void loadAd() {
        // Only logs; nothing is fetched or drawn, unlike the real banner.
        Log.d("AudienceNetworkAds", "banner loadAd " + placementId + " height " + adSize.getHeight());
    }
}
