/* Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk): an ad network, not rebuilt; the part its full-screen ads share. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

/** A full-screen ad: a load succeeds on the main thread, and a loaded ad shows once. */
public abstract class FullScreenAd<L> implements Ad {

    private final String placementId;
    private L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    void load(L listener, Consumer<L> onLoaded) {
        Log.d("AudienceNetworkAds", getClass().getSimpleName() + " loadAd " + placementId);
        this.listener = listener;
        // Every load succeeds on a later main-looper turn and onError is never called, while real
        // loads can fail, for example with no fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (this.listener != null) {
                onLoaded.accept(this.listener);
            }
        });
    }

    /** Runs the show's callbacks once for a loaded ad. False when none is loaded. */
    boolean showOnce(Consumer<L> callbacks) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callbacks.accept(listener);
            }
        });
        return true;
    }
}
