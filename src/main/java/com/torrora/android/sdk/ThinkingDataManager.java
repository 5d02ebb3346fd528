/*
 * Forwards ThinkingData analytics calls to ThinkingAnalytics.INSTANCE unchanged: the auto-track
 * setting as an int, the logged-in account id, super properties attached to events, user
 * properties and custom events.
 */
package com.torrora.android.sdk;

import com.torrelia.login.ThinkingAnalytics;

import org.json.JSONObject;

public class ThinkingDataManager {

    public static void enableAutoTrack(
            int enableAutoTrack) {
        ThinkingAnalytics.INSTANCE.enableAutoTrack(enableAutoTrack);
    }

    public static void login(String anAccountId) {
        ThinkingAnalytics.INSTANCE.login(anAccountId);
    }

    public static void setSuperProperties(JSONObject superProperties) {
        ThinkingAnalytics.INSTANCE.setSuperProperties(superProperties);
    }

    /**
     * userSet maps to setUserProperties, so these properties go to the user profile and not to an
     * event.
     */
    public static void userSet(JSONObject properties) {
        ThinkingAnalytics.INSTANCE.setUserProperties(properties);
    }

    /**
     * track custom event
     *
     * @param eventName the name of event
     * @param jsonObj   the property of event
     */
    public static void track(String eventName, JSONObject jsonObj) {
        ThinkingAnalytics.INSTANCE.track(eventName, jsonObj);
    }

}
