/*
 * Keeps one list of live activities, fed by lifecycle callbacks once track has run, and wraps
 * SharedPreferences so that the Kotlin type of the default or value picks the typed getter or
 * putter. The list is ordered by last resume; topActivity, finishOtherActivities and the one-shot
 * whenResumed hook all rely on that order. Until track is called the list stays empty, and
 * topActivity returns null. The last-login record and the agreement flag live in the common file.
 */
package com.torrelia.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity

/**
 * Preferences and the stack of open activities. Files: "gs_common_prefs" for the SDK's own state,
 * others as the callers name them.
 */
object ActivityHelper {

    private const val COMMON = "gs_common_prefs"
    /**
     * Ordered from oldest to most recently resumed. An entry leaves only on onActivityDestroyed.
     */
    private val activities = ArrayList<Activity>()

    private fun prefs(context: Context, file: String): SharedPreferences =
        context.getSharedPreferences(file, Context.MODE_PRIVATE)

    private var application: Application? = null

    /** Starts keeping the stack of open activities of this application. */
    fun track(app: Application) {
        // A second call with the same Application does nothing, so its callbacks are not
        // registered twice.
        if (app === application) return
        application = app
        activities.clear()
        app.registerActivityLifecycleCallbacks(lifecycle)
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
        override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            // Removing and then re-adding the activity moves it to the end, so the last element is
            // the one in front.
            activities.remove(activity)
            activities.add(activity)
            // The hook is cleared before it runs, so an action that calls whenResumed again waits
            // for the following resume.
            onNextResume?.let { onNextResume = null; it(activity) }
        }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Skips activities that are finishing but not yet destroyed. Returns null when the list is
     * empty.
     */
    fun topActivity(): Activity? = activities.lastOrNull { !it.isFinishing }

    private var onNextResume: ((Activity) -> Unit)? = null

    /** Runs once, over the next activity that comes to the front. */
    fun whenResumed(action: (Activity) -> Unit) {
        // Only one action waits at a time: a second call before any resume replaces the first.
        onNextResume = action
    }

    /** Closes the SDK's other screens; the game's own activities stay. */
    fun finishOtherActivities(current: Activity) {
        activities.filter { it !== current && it is BaseActivity }.forEach { it.finish() }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(context: Context, file: String, key: String, default: T): T {
        val p = prefs(context, file)
        // Example: a default of false reads through getBoolean, and "" falls to the string branch.
        // A Set default returns a LinkedHashSet copy, because Android forbids changing the set
        // that getStringSet returns.
        return when (default) {
            is Set<*> -> (p.getStringSet(key, null)?.let { LinkedHashSet(it) } ?: default) as T
            is Boolean -> p.getBoolean(key, default) as T
            is Int -> p.getInt(key, default) as T
            else -> (p.getString(key, default as String?) ?: default) as T
        }
    }

    fun saveValue(context: Context, file: String, key: String, value: Any) {
        val e = prefs(context, file).edit()
        // Values other than Boolean, Int and Set are stored as their toString. A Long, for
        // example, can then be read back only through the string branch of getValue.
        when (value) {
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Set<*> -> e.putStringSet(key, value.map { it.toString() }.toSet())
            else -> e.putString(key, value.toString())
        }
        // apply writes to disk in the background; a read right after still sees the new value from
        // memory.
        e.apply()
    }

    fun putValue(context: Context, file: String, key: String, value: MutableSet<String>) = saveValue(context, file, key, value)

    fun putPref(context: Context, file: String, key: String, value: String) = saveValue(context, file, key, value)

    fun removeValue(context: Context, file: String, key: String) = prefs(context, file).edit().remove(key).apply()

    fun getBoolean(context: Context, file: String, key: String, default: Boolean): Boolean = getValue(context, file, key, default)

    fun putBoolean(context: Context, file: String, key: String, value: Boolean) = saveValue(context, file, key, value)

    fun readInt(context: Context, file: String, key: String, default: Int): Int = getValue(context, file, key, default)

    /** The last-login record, as JSON. */
    fun readLastLogin(context: Context): String? = prefs(context, COMMON).getString("last_login_info", null)

    fun writeLastLogin(context: Context, json: String) = saveValue(context, COMMON, "last_login_info", json)

    /** Whether the player agreed to the terms. */
    fun isAgreed(context: Context): Boolean = getBoolean(context, COMMON, "agreed", false)

    fun setAgreed(context: Context, agreed: Boolean) = putBoolean(context, COMMON, "agreed", agreed)

    /** Opens the SDK page (an activity's class name) that a finished step asks for. */
    fun showAccount(context: Context, page: String) {
        // FLAG_ACTIVITY_NEW_TASK lets an application context, not only an activity, start the
        // page.
        context.startActivity(Intent().setClassName(context, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** A pre-registered player (the game's manifest says so) is reported as such at login. */
    fun isPreReg(context: Context): Boolean = ConfigReader.getBoolean(context, "Google_PreRegister")
}
