/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
