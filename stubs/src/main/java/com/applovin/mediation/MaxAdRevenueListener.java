/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
