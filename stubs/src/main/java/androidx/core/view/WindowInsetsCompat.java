/* Stand-in for AndroidX WindowInsetsCompat (androidx.core:core): AndroidX is served only as AARs whose R
   classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where
   the platform's WindowInsets.Type, to which this delegates, is there. */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {

    private WindowInsetsCompat() {
    }

    /** Inset types as the platform numbers them. */
    public static final class Type {

        private Type() {
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
