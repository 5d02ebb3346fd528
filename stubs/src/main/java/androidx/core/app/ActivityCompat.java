/* Stand-in for AndroidX ActivityCompat (androidx.core:core): AndroidX is served only as AARs whose R classes
   and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where the
   platform's own Activity calls, to which this delegates, are all there. */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /** The answer comes back in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
