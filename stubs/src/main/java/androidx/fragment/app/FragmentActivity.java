/* Stand-in for AndroidX FragmentActivity (androidx.fragment:fragment, with androidx.activity's back
   dispatcher): AndroidX is served only as AARs whose R classes and resources need Android's Gradle tool
   chain; the SDK runs under Robolectric (SDK 35), where the platform's android.app.Activity and its
   android.app.FragmentManager, on which this is built, still work. */
package androidx.fragment.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

/**
 * An activity whose support fragment manager is its platform fragment manager, and whose Back goes
 * through an {@link OnBackPressedDispatcher}: the enabled callbacks, newest first, then the
 * activity's default Back (pop the fragment back stack, else finish).
 */
public class FragmentActivity extends Activity implements LifecycleOwner {

    private FragmentManager supportFragmentManager;
    private OnBackPressedDispatcher onBackPressedDispatcher;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            // The fragments go to the platform manager, unlike AndroidX, whose FragmentActivity
            // keeps a fragment manager of its own, apart from getFragmentManager().
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        if (onBackPressedDispatcher == null) {
            onBackPressedDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());
        }
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
