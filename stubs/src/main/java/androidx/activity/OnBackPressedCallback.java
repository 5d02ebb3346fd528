/* Stand-in for AndroidX OnBackPressedCallback (androidx.activity:activity): AndroidX is served only as AARs
   whose R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35)
   on the platform's own classes. */
package androidx.activity;

/** A Back handler; the dispatcher gives Back to it only while it is enabled. */
public abstract class OnBackPressedCallback {

    private boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
