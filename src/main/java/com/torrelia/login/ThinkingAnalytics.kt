/*
 * Wraps the ThinkingData TDAnalytics SDK behind an initialized flag. Only initialize sets the
 * flag, and only when the SDK class is on the classpath and both TD_APP_ID and TD_SERVER_URL are
 * non-empty. Until then, track, enableAutoTrack, setSuperProperties, setUserProperties and login
 * log "not init" and return without calling the SDK. JSONException is caught and printed in track,
 * setSuperProperties and setUserProperties.
 */
package com.torrelia.login

import android.content.Context
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import org.json.JSONException
import org.json.JSONObject

object ThinkingAnalytics {
    /**
     * Once set to true, this flag is never reset.
     */
    private var initialized = false

    fun track(eventName: String, properties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        Log.d("TDImpl", "track $eventName")
        try {
            TDAnalytics.track(eventName, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun enableAutoTrack(events: Int) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        TDAnalytics.enableAutoTrack(events)
    }

    // Does nothing when the ThinkingData SDK is absent or the app id / server url are not configured.
    fun initialize(context: Context) {
        try {
            // This reflection check makes a build without the SDK return silently here instead of
            // failing at the first TDAnalytics call.
            Class.forName("cn.thinkingdata.analytics.TDAnalytics")
        } catch (e: Exception) {
            return
        }
        val appId = ConfigReader.getString(context, "TD_APP_ID")
        val serverUrl = ConfigReader.getString(context, "TD_SERVER_URL")
        // If either value is empty, for example appId "", the flag stays false and every later
        // call becomes a logged no-op.
        if (appId!!.isEmpty() || serverUrl!!.isEmpty()) {
            return
        }
        TDAnalytics.init(context, appId, serverUrl)
        this.initialized = true
    }

    fun setSuperProperties(superProperties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        try {
            TDAnalytics.setSuperProperties(superProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setUserProperties(newProperties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        try {
            TDAnalytics.userSet(newProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun login(uid: String) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        TDAnalytics.login(uid)
    }
}
