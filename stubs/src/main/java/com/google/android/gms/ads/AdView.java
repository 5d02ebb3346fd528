/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    /** The banner loads, is shown at once (impression) and pays its value. */
    public void loadAd(AdRequest request) {
        Log.d("MobileAds", "banner loadAd");
        // The request is ignored and the load never fails; the real banner loads over the network,
        // can fail, and first needs an ad size and ad unit id set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(MobileAds.getPaidValue());
            }
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }
}
