/* Stand-in for AppsFlyer (com.appsflyer:af-android-sdk): attribution; the served 6.12.2 lacks MediationNetwork; logs what it is given. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    /**
     * Only the success callback; the real listener also declares callbacks for conversion failure
     * and app-open attribution.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);
}
