/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store service, not rebuilt; unpaid unless a test sets the next purchase result. */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
