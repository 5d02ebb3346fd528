/* Stand-in for AndroidX WindowInsetsControllerCompat (androidx.core:core): AndroidX is served only as AARs
   whose R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35),
   where the platform's WindowInsetsController, to which this delegates, is there. */
package androidx.core.view;

import android.view.WindowInsetsController;

/** The platform controller; types are WindowInsetsCompat.Type values, which are the platform's. */
public final class WindowInsetsControllerCompat {

    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController controller;

    WindowInsetsControllerCompat(WindowInsetsController controller) {
        this.controller = controller;
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public int getSystemBarsBehavior() {
        return controller.getSystemBarsBehavior();
    }

    public void setSystemBarsBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
