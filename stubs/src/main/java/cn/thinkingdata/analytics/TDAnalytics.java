/* Stand-in for ThinkingData (cn.thinkingdata.android:ThinkingAnalyticsSDK): analytics, did not resolve here; logs what it is given. */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Every call only logs at debug level; unlike the ThinkingData SDK, no event or property is stored
 * or sent.
 */
public class TDAnalytics {

    private static final String TAG = "TDAnalytics";

    public static void init(Context context, String appId, String serverUrl) {
        Log.d(TAG, "init appId " + appId + " serverUrl " + serverUrl);
    }

    public static void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    public static void enableAutoTrack(int autoTrackEventType) {
        Log.d(TAG, "enableAutoTrack " + autoTrackEventType);
    }

    public static void setSuperProperties(JSONObject superProperties) {
        Log.d(TAG, "setSuperProperties " + superProperties);
    }

    public static void userSet(JSONObject properties) {
        Log.d(TAG, "userSet " + properties);
    }

    public static void login(String accountId) {
        Log.d(TAG, "login " + accountId);
    }
}
