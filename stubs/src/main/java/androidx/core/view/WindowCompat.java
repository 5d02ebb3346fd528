/* Stand-in for AndroidX WindowCompat (androidx.core:core): AndroidX is served only as AARs whose R classes
   and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where the
   platform's own Window calls, to which this delegates, are all there. */
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowCompat {

    private WindowCompat() {
    }

    /** The window's insets controller; null if the window has none. */
    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        // Gives null for a window without a controller, whereas AndroidX always returns a
        // controller object.
        WindowInsetsController controller = window.getInsetsController();
        return controller == null ? null : new WindowInsetsControllerCompat(controller);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
