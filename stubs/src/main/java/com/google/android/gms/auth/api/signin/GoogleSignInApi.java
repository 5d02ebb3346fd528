/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    public GoogleSignInApi() {
    }

    /**
     * The outcome of the sign-in screen started with GoogleSignInClient.getSignInIntent(): the
     * account a test set on GoogleSignIn, or a cancel when none is set.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        // The intent's contents are ignored; the real API reads the result out of them.
        return GoogleSignIn.chooseAccount();
    }
}
