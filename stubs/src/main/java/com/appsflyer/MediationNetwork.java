/* Stand-in for AppsFlyer (com.appsflyer:af-android-sdk): attribution; the served 6.12.2 lacks MediationNetwork; logs what it is given. */
package com.appsflyer;

public enum MediationNetwork {
    /**
     * Four constants only; the real enum also lists other mediation networks.
     */
    GOOGLE_ADMOB, APPLOVIN_MAX, CUSTOM_MEDIATION, DIRECT_MONETIZATION_NETWORK
}
