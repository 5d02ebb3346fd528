/* Stand-in for Naver ID login (com.navercorp.nid:oauth): a sign-in service, not served here; signs in as the account a test set. */
package com.nhn.android.naverlogin;

import android.app.Activity;

import standin.PresetSignIn;

/**
 * The class the SDK probes by name (InitData), with a minimal sign-in for the SDK's login helper:
 * the account a test set, or a cancel when none is set, on the main looper.
 */
public final class OAuthLogin {

    private static final PresetSignIn SIGN_IN = new PresetSignIn();

    private OAuthLogin() {
    }

    /** Stand-in only: the account that signs in from now on (null id: sign-in is cancelled). */
    public static void setAccount(String id, String name, String token) {
        SIGN_IN.setAccount(id, name, token);
    }

    /**
     * Activity is ignored; unlike the real SDK, no Naver app or web login opens.
     */
    public static void signIn(Activity activity, Callback callback) {
        SIGN_IN.signIn(callback);
    }

    public interface Callback extends PresetSignIn.Callback {
    }
}
