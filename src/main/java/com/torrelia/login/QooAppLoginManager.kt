/*
 * Routes login and logout requests to the QooApp SDK and reports each outcome to a listener held
 * by weak reference. Each public call stores the listener, confirms the SDK class can be loaded,
 * then either calls the SDK directly or initializes it first. In the second case the init callback
 * chains the real login or logout. The callbacks reach the shared object state through the
 * internal accessors.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.qooapp.opensdk.QooAppOpenSDK
import com.qooapp.opensdk.common.QooAppCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

object QooAppLoginManager {

    /**
     * Replaced on every login or logout call, so any pending callback reports to the newest
     * listener. Once it is collected, every `?.get()?.` call drops the result silently.
     */
    private var listenerRef: WeakReference<FacebookListener>? = null
    /**
     * Set to true only by the two init callbacks, and never reset; it decides whether a call must
     * go through initialize first.
     */
    private var initialized: Boolean = false
    private var loggedIn: Boolean = false

    internal fun setInitialized(value: Boolean) {
        initialized = value
    }

    internal fun getListenerRef() = listenerRef

    internal fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }

    /**
     * Used only when the SDK is not yet initialized; it marks initialization done and then
     * performs the deferred login.
     */
    class InitLoginCallback(private val activity: Activity) : QooAppCallback {
        override fun onSuccess(response: String) {
            Log.d("GSQooLoginManager", "init onSuccess")
            setInitialized(true)
            // Login is chained here so a first login call still ends in a login once initialize
            // finishes.
            QooAppOpenSDK.getInstance().login(LoginCallback(), activity)
        }

        override fun onError(error: String) {
            Log.d("GSQooLoginManager", "onError $error")
            // An init failure surfaces as a login error, so the caller still gets exactly one
            // outcome.
            getListenerRef()?.get()?.onLoginError("24", error)
            return
        }
    }

    /**
     * Works like InitLoginCallback for logout, but an init failure here is only logged and the
     * listener hears nothing.
     */
    class InitLogoutCallback(private val activity: Activity) : QooAppCallback {
        override fun onSuccess(response: String) {
            Log.d("GSQooLoginManager", "init onSuccess")
            setInitialized(true)
            QooAppOpenSDK.logout(LogoutCallback(), activity)
        }

        override fun onError(error: String) {
            Log.d("GSQooLoginManager", "onError $error")
            Log.d("GSQooLoginManager", "logout error $error")
            return
        }
    }


    class LoginCallback : QooAppCallback {

        override fun onSuccess(response: String) {
            Log.d("GSQooLoginManager", response)
            setLoggedIn(true)
            try {
                // Expects a body shaped like {"data":{"name":...,"user_id":...}}. If either key is
                // missing, getString throws JSONException, which the catch below reports with its
                // message.
                val obj = JSONObject(response)
                val data = obj.optJSONObject("data")
                if (data != null) {
                    val name = data.getString("name")
                    val id = data.getString("user_id")
                    getListenerRef()?.get()?.onLoginSuccess(id, name, "null", "", "24")
                }else{
                    getListenerRef()?.get()?.onLoginError("24", "data is null")
                }
            }catch (e: Exception){
                getListenerRef()?.get()?.onLoginError("24", e.message)
            }
        }

        override fun onError(error: String) {
            Log.w("GSQooLoginManager", error)
            getListenerRef()?.get()?.onLoginError("24", error)
            return
        }
    }

    class LogoutCallback : QooAppCallback {

        /**
         * The response body is ignored; only success is forwarded.
         */
        override fun onSuccess(response: String?) {
            Log.d("GSQooLoginManager", "qooAppLogout onSuccess")
            getListenerRef()?.get()?.onLogoutSuccess()
        }

        override fun onError(error: String?) {
            Log.w("GSQooLoginManager", "qooAppLogout error $error")
        }
    }

    fun login(activity: Activity, listener: FacebookListener) {
        listenerRef = WeakReference(listener)
        // The QooApp SDK is optional; skip when it is not on the classpath
        try {
            // If the class cannot be loaded the method returns after logging and the listener
            // receives no callback.
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (e: ClassNotFoundException) {
            Log.w("GSQooLoginManager", "ex ${e.message}")
            return
        } catch (e: Exception) {
            Log.w("GSQooLoginManager", "ex ${e.message}")
            return
        }
        // For example, the first call runs initialize and then login; a later call skips straight
        // to login.
        if (initialized) {
            QooAppOpenSDK.getInstance().login(LoginCallback(), activity)
        } else {
            QooAppOpenSDK.initialize(InitLoginCallback(activity), activity)
        }
    }

    fun logout(context: Activity, listener: FacebookListener) {
        listenerRef = WeakReference(listener)
        // Cleared before the SDK check, so it is false even when the SDK is absent.
        loggedIn = false
        // The QooApp SDK is optional; skip when it is not on the classpath
        try {
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (e: ClassNotFoundException) {
            Log.w("GSQooLoginManager", "ex ${e.message}")
            return
        } catch (e: Exception) {
            Log.w("GSQooLoginManager", "ex ${e.message}")
            return
        }
        if (initialized) {
            QooAppOpenSDK.logout(LogoutCallback(), context)
        } else {
            QooAppOpenSDK.initialize(InitLogoutCallback(context), context)
        }
    }

}
