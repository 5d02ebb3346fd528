/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store service, not rebuilt; unpaid unless a test sets the next purchase result. */
package com.android.billingclient.api;

public class BillingConfig {

    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
