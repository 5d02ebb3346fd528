/*
 * Drives Google sign-in and sign-out for an activity and reports the outcome through a
 * LoginCallback. signIn keeps the callback, builds options that ask for email, id and an ID token
 * for the configured client id, and launches the Google sign-in screen. The host activity must
 * then pass its onActivityResult arguments to handleActivityResult. That method unpacks the result
 * and hands it to handleSignInResult, which stores userId and idToken and reports success, cancel
 * or error to the kept callback. signOut builds the same options and reports onSignOut to its own
 * callback once the sign-out task completes.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.tasks.Task

object GoogleLoginManager {

    /**
     * Only signIn sets this, and each call replaces the previous one. Results arriving later
     * through handleActivityResult go to whichever callback is current.
     */
    private var callback: LoginCallback? = null

    var userId: String = "" // 谷歌账号 id
    var idToken: String = "" // 谷歌账号 idToken

    /**
     * 登录结果回调
     *
     * @param result
     */
    private fun handleSignInResult(activity: Activity, result: GoogleSignInResult) {
        Log.d("GSGoogleLoginManager", "handleSignInResult: ${result.isSuccess}/${result.status.statusCode}")
        if (result.isSuccess) {
            val acct = result.signInAccount

            // 账号可能为空，需要进行空检查
            if (null == acct) {
                // A successful result without an account is reported as an error, and userId and
                // idToken keep their old values.
                callback?.onError("8", "acct is null")
                return
            }
            userId = acct.id!!
            idToken = acct.idToken!!
            // 回调登录成功
            callback?.onLoginSuccess(userId, acct.displayName ?: "", idToken, "", "8")
        } else {

            val statusCode = result.status.statusCode
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback?.onCancel("8")
            } else {
                callback?.onError("8", "" + result.status)
            }
            // A failed or cancelled attempt also signs out any cached Google session. The null
            // callback means no onSignOut follows the onCancel or onError already sent.
            signOut(activity, null)
        }
    }

    private fun onSignOutComplete(cb: LoginCallback?, task: Task<*>) {
        cb?.onSignOut()
    }

    fun signOut(activity: Activity, cb: LoginCallback?) {
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ConfigReader.getString(activity, "google-signin-client_id"))
                .requestId()
                .build()

            val mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
            // The listener runs when the task completes, whether it succeeded or failed, so
            // onSignOut does not mean the sign-out succeeded.
            mGoogleSignInClient.signOut().addOnCompleteListener { onSignOutComplete(cb, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            cb?.onError("8", "logout exception:" + e.message)
        }
    }

    /**
     * 谷歌登录
     */
    fun signIn(activity: Activity, cb: LoginCallback?) {
        callback = cb
        try {
            // Called before getString reads the client id below.
            ConfigReader.prepare(activity)

            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ConfigReader.getString(activity, "google-signin-client_id"))
                .requestId()
                .build()

            val mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
            val signInIntent = mGoogleSignInClient.signInIntent
            // This request code must equal RC_SIGN_IN in handleActivityResult, or the result is
            // ignored there.
            activity.startActivityForResult(signInIntent, 2526)

        } catch (e: Exception) {
            e.printStackTrace()
            cb?.onError("8", "start signIn Intent exception:" + e.message)
        }
    }

    /**
     * 处理谷歌登录回调
     */
    fun handleActivityResult(googleActivity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

        val RC_SIGN_IN = 2526
        // Any other request code returns without a callback, so the host can forward every
        // activity result here.
        if (requestCode == RC_SIGN_IN) {
            // data 可能为 null
            if (data != null) {
                val result: GoogleSignInResult? = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result != null) {
                    handleSignInResult(googleActivity, result)
                } else {

                    callback?.onError("8", "getSignInResultFromIntent is null")
                }
            } else {
                callback?.onError("8", "onActivityResult data is null")
            }
        }

    }

    /**
     * 重新登陆
     */
    fun relogin(activity: Activity, cb: LoginCallback?) {
        // Passing null means the sign-out reports nothing. Only cb receives the sign-in outcome.
        signOut(activity, null)
        // signOut completes asynchronously, so the sign-in intent starts without waiting for the
        // sign-out to finish.
        signIn(activity, cb)
    }
}
