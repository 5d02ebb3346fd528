/* Stand-in for AndroidX OnBackPressedDispatcher (androidx.activity:activity): AndroidX is served only as
   AARs whose R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric
   (SDK 35) on the platform's own classes. */
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Back to the newest enabled callback; with none enabled, runs the fallback (the activity's own
 * Back). A callback lives as long as its owner, the activity that holds this dispatcher.
 */
public final class OnBackPressedDispatcher {

    private final Runnable fallback;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /**
     * The owner is ignored and a callback is never removed, unlike AndroidX, which removes it when
     * the owner's lifecycle is destroyed.
     */
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        // A copy, since a callback may press Back again from inside handleOnBackPressed.
        List<OnBackPressedCallback> newestFirst = new ArrayList<>(callbacks);
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = newestFirst.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallback != null) {
            fallback.run();
        }
    }
}
