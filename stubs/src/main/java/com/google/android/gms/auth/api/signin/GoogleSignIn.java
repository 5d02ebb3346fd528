/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {

    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /**
     * Stand-in only: the Google account the user picks on the sign-in screen from now on (id,
     * display name, ID token); null id: the user cancels.
     */
    public static synchronized void setAccount(String id, String displayName, String idToken) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, idToken);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    static synchronized GoogleSignInResult chooseAccount() {
        // No user acts here: the account given to setAccount comes back, or a cancel when none is
        // set.
        if (account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
