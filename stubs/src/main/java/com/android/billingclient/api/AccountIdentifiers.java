/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store service, not rebuilt; unpaid unless a test sets the next purchase result. */
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    /** The SDK's obfuscated name for getObfuscatedProfileId() (its order number). */
    public String a() {
        return obfuscatedProfileId;
    }
}
