/* Stand-in for LINE SDK (com.linecorp.linesdk:linesdk): a sign-in service, not served here; signs in as the account a test set. */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The class the SDK probes by name (InitData), with a minimal sign-in for the SDK's login helper:
 * the account a test set, or a cancel when none is set, on the main looper.
 */
public final class LineLoginApi {

    private static String[] account;

    private LineLoginApi() {
    }

    /** Stand-in only: the account that signs in from now on (null id: sign-in is cancelled). */
    public static synchronized void setAccount(String id, String name, String token) {
        account = id == null ? null : new String[]{id, name, token};
    }

    public static void signIn(Activity activity, Callback callback) {
        String[] chosen;
        synchronized (LineLoginApi.class) {
            chosen = account;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (chosen == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(chosen[0], chosen[1], chosen[2]);
            }
        });
    }

    public interface Callback {
        void onSuccess(String id, String name, String token);

        void onCancel();
    }
}
