/*
 * Drives Facebook login for the app through the Facebook SDK's LoginManager singleton and reports
 * every outcome to a FacebookListener. init must run first: it creates the CallbackManager and
 * registers the callback that turns success, cancel and error into listener calls. The host
 * activity then forwards its results through handleActivityResult, which is what makes that
 * callback fire after login starts the permission request. The companion keeps the last logged-in
 * user id, which both the instance callback and the static helpers read. Its Graph API helpers
 * work from the current access token and are gated by SdkConfig or InitData flags.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.FacebookFriendsListener
import java.security.MessageDigest
import org.json.JSONArray

/**
 * Facebook login integration manager.
 *
 * Handles initialization, activity result forwarding, login and logout through the
 * Facebook SDK, and offers Graph API helpers (profile, picture, friends, permissions)
 * through its companion.
 */
class FacebookManager {

    /**
     * Stays null until init or setCallback runs, so logout, login and the login callback notify
     * nobody before that.
     */
    private var listener: FacebookListener? = null
    /**
     * Created only by init; before that handleActivityResult forwards nothing, so login results
     * cannot reach the registered callback.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Swaps the listener without registering anything new; the callback from init reads this field
     * when it fires, so it reaches whichever listener was set last.
     */
    fun setCallback(callback: FacebookListener) {
        listener = callback
    }

    /**
     * Computes the SHA key hash of the app's signing certificate.
     */
    private fun getKeyHash(activity: Activity): String {
        // Returned unchanged when the package lookup throws or the package has no signatures.
        var keyHash = ""
        try {
            val info = activity.packageManager.getPackageInfo(
                activity.packageName, PackageManager.GET_SIGNATURES
            )
            // Each pass overwrites keyHash, so with several signing certificates only the last
            // one's hash is returned.
            for (signature in info.signatures) {
                // A fresh digest per signature keeps one certificate's bytes from mixing into the
                // next hash.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
            }
        } catch (e: Exception) {
            // Failures are swallowed because the hash is only written to the log before login
            // proceeds.
            e.printStackTrace()
        }
        return keyHash
    }

    /**
     * Logs out of Facebook. Clears the access token and notifies the listener.
     */
    fun logout() {
        Log.d("GSFacebookManager", "logout")
        try {
            // Logs out of the SDK, clears the stored token, then notifies; a throw in either
            // earlier step skips onLogout.
            LoginManager.getInstance().logOut()
            AccessToken.setCurrentAccessToken(null)
            listener?.onLogout()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards an activity result to the Facebook callback manager.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("GSFacebookManager", "onActivityResult")
        try {
            // Null before init, in which case the result is silently dropped.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initiates Facebook login with read permissions (public_profile, optionally user_friends).
     */
    fun login(activity: Activity?) {
        Log.d("GSFacebookManager", "login")
        // A null activity is reported with the same "6" argument that every callback of this class
        // passes.
        if (activity == null) {
            listener?.onLoginError("6", "activity is null")
            return
        }
        try {
            Log.d("FacebookLogin", "keyHash:" + getKeyHash(activity))
            val manager = LoginManager.getInstance()
            manager.setLoginBehavior(manager.getLoginBehavior())
            manager.setDefaultAudience(manager.getDefaultAudience())
            val permissions = arrayListOf("public_profile")
            // Either the SDK config or SdkConfig can request friends access; both false leaves
            // only public_profile.
            if (SDKImpl.getInstance().getConfig().addFacebookFriendPermissions()
                || SdkConfig.instance.addFriendsPermission
            ) {
                permissions.add("user_friends")
            }
            // Returns at once; the outcome arrives later through the callback registered in init,
            // once the activity result is forwarded.
            manager.logInWithReadPermissions(activity, permissions)
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions while preparing the request go to the listener as a login error instead
            // of propagating.
            listener?.onLoginError("6", "call login error.")
        }
    }

    /**
     * Creates the Facebook callback manager and registers the login result callback.
     */
    fun init(facebookListener: FacebookListener) {
        Log.d("GSFacebookManager", "init")
        try {
            listener = facebookListener
            // Cleared on every init, so getUserId returns an empty string until the next
            // successful login.
            currentUserId = ""
            // Each init creates a new manager; handleActivityResult uses only the newest one.
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d("GSFacebookManager", "login successfully")
                    // When no listener is set at success time, neither the user id nor the profile
                    // request is updated.
                    val facebookListener = listener
                    if (facebookListener != null) {
                        val accessToken = loginResult.accessToken.token
                        // Stored in the companion so the static getUserId can return it without an
                        // instance.
                        currentUserId = loginResult.accessToken.userId
                        // Runs asynchronously and only logs, so onLoginSuccess below does not wait
                        // for it.
                        requestUserProfile()
                        facebookListener.onLoginSuccess(currentUserId, "", accessToken, "", "6")
                    }
                }

                override fun onCancel() {
                    Log.d("GSFacebookManager", "login cancel")
                    listener?.onLoginCancel("6")
                }

                override fun onError(error: FacebookException) {
                    Log.d("GSFacebookManager", "login error:" + error.message)
                    listener?.onLoginError("6", error.message)
                    // An authorization failure with a stored token logs the stale session out
                    if (error is FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
            })
            // Reports through the parameter, not the field, so the caller hears about init even if
            // setCallback later replaces the listener.
            facebookListener.onInit()
        } catch (e: Exception) {
            e.printStackTrace()
            facebookListener.onInitError("init error Exception.")
        }
    }

    companion object {
        /**
         * Shared by every FacebookManager instance.
         */
        private var currentUserId = ""

        /**
         * Returns the Facebook user id of the last successful login.
         */
        @JvmStatic
        fun getUserId(): String = currentUserId

        @JvmStatic
        fun isLoggedIn(): Boolean {
            // A disabled configuration reports logged out whatever token is stored.
            if (!SdkConfig.instance.isFacebookEnabled) {
                return false
            }
            return AccessToken.g()
        }

        /**
         * Requests the basic profile of the current user and logs it.
         */
        @JvmStatic
        fun requestUserProfile() {
            // Checks hasFacebookConfig, a different flag from the isFacebookEnabled used by
            // isLoggedIn and hasPermission.
            if (!SdkConfig.instance.hasFacebookConfig) {
                Log.d("GSFacebookManager", "no facebook config")
                return
            }
            // A null object (failed request) is ignored, so errors leave no trace here.
            val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { obj, _ ->
                if (obj != null) {
                    Log.i("GSFacebookManager", "get fb user info by graph api $obj")
                }
            }
            val bundle = Bundle()
            bundle.putString("fields", "id,name,first_name,last_name")
            request.parameters = bundle
            request.executeAsync()
        }

        /**
         * Fetches the picture url of the current user when the Facebook id matches the bound account.
         */
        @JvmStatic
        fun getPicture(callBack: DataCallBack<String>) {
            Log.d("GSFacebookManager", "picture")
            // Gated by InitData.showFBLogin, so a disabled Facebook login fails fast without a
            // network call.
            if (!InitData.showFBLogin) {
                Log.d("GSFacebookManager", "not support facebook login")
                callBack.onFailure("not support facebook login")
                return
            }
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken == null) {
                Log.d("GSFacebookManager", "accessToken is null")
                callBack.onFailure("facebook accessToken is null")
                return
            }
            val request = GraphRequest.newMeRequest(accessToken) { obj, _ ->
                Log.d("GSFacebookManager", "GraphRequest onCompleted $obj")
                try {
                    // The Graph id must equal the buid of the account's bound Facebook entry; any
                    // other id ends in onFailure.
                    val buid = SessionDataManager.userData?.bindInfo?.bindFB?.buid
                    if (obj?.optString("id") == buid) {
                        val url = obj?.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
                        // A response without picture.data.url still succeeds, with an empty
                        // string.
                        callBack.onSuccess(url ?: "")
                    } else {
                        callBack.onFailure("get failed")
                    }
                } catch (e: Throwable) {
                    // Catching Throwable makes sure every completed request reaches the callback
                    // once.
                    callBack.onFailure("get failed " + e.message)
                }
            }
            val bundle = Bundle()
            bundle.putString("fields", "id,name,gender,picture")
            request.parameters = bundle
            request.executeAsync()
        }

        /**
         * Fetches the friends of the current user; delivers an empty array when Facebook is not configured.
         */
        @JvmStatic
        fun getFriends(listener: FacebookFriendsListener) {
            if (!SdkConfig.instance.hasFacebookConfig) {
                Log.d("GSFacebookManager", "facebook not support")
                // Not configured is reported as an empty array with a null response, not as an
                // error.
                listener.onResult(JSONArray(), null)
                return
            }
            val request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                object : GraphRequest.GraphJSONArrayCallback {
                    override fun onCompleted(objects: JSONArray?, response: GraphResponse?) {
                        Log.d("GSFacebookManager", "get facebook friends $response")
                        // A null array becomes an empty one, so the listener never receives a null
                        // list.
                        listener.onResult(objects ?: JSONArray(), response)
                    }
                }
            )
            val bundle = Bundle()
            // Asks for each friend's picture at 130 pixels wide along with id and name.
            bundle.putString("fields", "id,name,picture.width(130)")
            request.parameters = bundle
            request.executeAsync()
        }

        /**
         * Checks whether the current access token holds the given permission.
         */
        @JvmStatic
        fun hasPermission(permission: String): Boolean {
            // Disabled configuration means false for any permission, e.g. "user_friends".
            if (!SdkConfig.instance.isFacebookEnabled) {
                return false
            }
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken != null && !accessToken.m()) {
                val permissions = accessToken.permissions
                accessToken.declinedPermissions
                // Exact string match against the granted set; declined permissions play no part in
                // the result.
                return permissions.contains(permission)
            }
            // No stored token, or the check above failing, gives false.
            return false
        }
    }
}
