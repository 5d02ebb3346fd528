/* Stand-in for AndroidX Fragment (androidx.fragment:fragment): AndroidX is served only as AARs whose R
   classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where
   the platform's android.app.Fragment, which this extends, still works. */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;

/**
 * A platform fragment with the require* calls the SDK makes. Its host is a {@link FragmentActivity}
 * and it is added through that activity's {@link FragmentActivity#getSupportFragmentManager()}.
 */
public class Fragment extends android.app.Fragment {

    public final FragmentActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        // The cast throws ClassCastException when the host is not a FragmentActivity, whereas an
        // AndroidX fragment's host is always one.
        return (FragmentActivity) activity;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
