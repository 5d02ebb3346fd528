/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/** The SDK calls isCurrentAccessTokenActive() and isExpired() by their obfuscated one-letter names; each says which it is. */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    /**
     * Takes five values; the real constructor also needs an application id and further token
     * details.
     */
    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions,
                       Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(declinedPermissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Holds the token in memory only; the real SDK also caches it across launches and notifies
        // token trackers.
        current = accessToken;
    }

    /** isCurrentAccessTokenActive(): a current token that has not expired. */
    public static synchronized boolean g() {
        return current != null && !current.m();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** isExpired() */
    public boolean m() {
        return new Date().after(expires);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
