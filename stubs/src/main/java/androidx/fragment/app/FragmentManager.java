/* Stand-in for AndroidX FragmentManager (androidx.fragment:fragment): AndroidX is served only as AARs whose
   R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where
   the platform's android.app.FragmentManager, to which this delegates, still works. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** The activity's platform fragment manager, seen through the AndroidX types. */
public class FragmentManager {

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = platform.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public boolean executePendingTransactions() {
        return platform.executePendingTransactions();
    }

    /** The added fragments, in the order they were added. */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : platform.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
