/* Stand-in for AndroidX ContextCompat (androidx.core:core): AndroidX is served only as AARs whose R classes
   and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where the
   platform's own Context calls, to which this delegates, are all there. */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
