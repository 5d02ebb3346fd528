/*
 * Static entry points for AppsFlyer. The init overloads and the conversion listener go to the
 * AppsFlyerHelper singleton, and ad revenue can be logged either with typed arguments or with
 * plain strings. The string form turns the network name into a MediationNetwork constant and the
 * JSON text into a map, then calls the typed form.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.MediationNetwork;
import com.core.login.AppsFlyerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerManager {

    /**
     * Copies only the top-level keys of a JSON object text, so nested objects and arrays stay as
     * org.json values; for example {"a":1,"b":"x"} gives a=1 and b=x. Null or empty text, or text
     * that fails to parse, yields an empty map.
     */
    static Map parseJsonToMap(String jsonString) {
        Map map = new HashMap();
        if (TextUtils.isEmpty(jsonString)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object o = jsonObject.get(key);
                map.put(key, o);
            }
        } catch (Exception e) {
        }
        return map;
    }

    public static void init(Activity activity) {
        AppsFlyerHelper.getInstance().init(activity);
    }

    public static void init(Activity activity, String preKey, boolean isSandBox) {
        AppsFlyerHelper.getInstance().init(activity, preKey, isSandBox);
    }

    public static void setConversionListener(AppsFlyerConversionListener conversionDataListener) {
        AppsFlyerHelper.getInstance().setConversionListener(conversionDataListener);
    }

    public static void logAdRevenue(String adPlatform, String mediationNetwork,
                                    String eventName, double adRevenueInUSD,
                                    String additionalParams) {
        // An unknown or null network name makes valueOf throw. The exception is printed and no
        // revenue is logged.
        try {
            logAdRevenue(adPlatform,
                    MediationNetwork.valueOf(mediationNetwork),
                    eventName, adRevenueInUSD,
                    parseJsonToMap(additionalParams)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logAdRevenue(String adPlatform, MediationNetwork mediationNetwork,
                                    String eventName, double adRevenueInUSD,
                                    Map<String, Object> additionalParams) {
        AppsFlyerHelper.getInstance().logAdRevenue(adPlatform, mediationNetwork, eventName, adRevenueInUSD, additionalParams);
    }
}
