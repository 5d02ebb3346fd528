/* Stand-in for the QooApp open SDK (vendor AAR, not on Maven Central): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.qooapp.opensdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers come on the main looper. Login needs initialize first. */
public class QooAppOpenSDK {

    private static final QooAppOpenSDK instance = new QooAppOpenSDK();
    private static String[] account;
    private static boolean initialized;

    private QooAppOpenSDK() {
    }

    /** Stand-in only: the QooApp user who logs in from now on (null id: login reports an error). */
    public static synchronized void setAccount(String userId, String name) {
        account = userId == null ? null : new String[]{userId, name};
    }

    public static QooAppOpenSDK getInstance() {
        return instance;
    }

    public static void initialize(QooAppCallback callback, Activity activity) {
        synchronized (QooAppOpenSDK.class) {
            initialized = true;
        }
        post(() -> callback.onSuccess("{}"));
    }

    /**
     * The activity is ignored: unlike the real SDK, no QooApp login screen opens, and the user is
     * the account setAccount last gave.
     */
    public void login(QooAppCallback callback, Activity activity) {
        String[] chosen;
        synchronized (QooAppOpenSDK.class) {
            if (!initialized) {
                post(() -> callback.onError("QooApp SDK is not initialized"));
                return;
            }
            chosen = account;
        }
        if (chosen == null) {
            post(() -> callback.onError("login cancelled"));
            return;
        }
        try {
            String response = new JSONObject()
                    .put("data", new JSONObject().put("name", chosen[1]).put("user_id", chosen[0]))
                    .toString();
            post(() -> callback.onSuccess(response));
        } catch (JSONException e) {
            post(() -> callback.onError(e.getMessage()));
        }
    }

    public static void logout(QooAppCallback callback, Activity activity) {
        post(() -> callback.onSuccess("{}"));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
