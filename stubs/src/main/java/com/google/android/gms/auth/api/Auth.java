/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
