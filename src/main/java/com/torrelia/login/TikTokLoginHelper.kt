/*
 * Opens a dedicated activity that runs the TikTok sign-in and returns its token as an activity
 * result. Only the token is kept; the id and name from the sign-in are dropped.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tiktok.open.sdk.auth.AuthApi
import com.torrora.android.sdk.base.BaseActivity

/**
 * TikTok sign-in (openType "27"). The result comes back to the activity's onActivityResult with
 * request code 1024 (see TikTokLoginActivity).
 */
object TikTokLoginHelper {

    fun login(activity: Activity) {
        // The caller's onActivityResult must check for this same 1024 to pick up the result.
        activity.startActivityForResult(Intent(activity, TikTokLoginActivity::class.java), 1024)
    }
}

/**
 * The TikTok sign-in screen. It ends with RESULT_OK and the extras Access_Token and Code_Verifier,
 * or with RESULT_CANCELED. The sign-in takes no PKCE challenge, so the verifier is empty.
 */
class TikTokLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthApi.signIn(this, object : AuthApi.Callback {
            override fun onSuccess(id: String?, name: String?, token: String?) {
                // token may be null and is put into the extra as is.
                finishWithOK(Intent().putExtra("Access_Token", token).putExtra("Code_Verifier", ""))
            }

            override fun onCancel() {
                finishWithCancel()
            }
        })
    }
}
