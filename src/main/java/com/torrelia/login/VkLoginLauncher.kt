/*
 * Starts a dedicated activity for the VK sign-in and carries its user id and token back as an
 * activity result.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity
import com.vk.id.VKID

object VkLoginLauncher {
    /**
     * The VK login button's launcher: the result comes back to the activity's onActivityResult
     * with request code 1211 (see VkLoginActivity).
     */
    fun start(activity: Activity) {
        // The caller's onActivityResult must check for this same 1211.
        activity.startActivityForResult(Intent(activity, VkLoginActivity::class.java), 1211)
    }
}

/**
 * The VK sign-in screen (openType "14"). It ends with RESULT_OK and the extras uid (the VK user id,
 * a Long) and token, or with RESULT_CANCELED.
 */
class VkLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VKID.signIn(this, object : VKID.Callback {
            override fun onSuccess(id: String, name: String?, token: String?) {
                // id must hold a plain number, because toLong throws NumberFormatException
                // otherwise, before the activity finishes. name is dropped and token may be null.
                finishWithOK(Intent().putExtra("uid", id.toLong()).putExtra("token", token))
            }

            override fun onCancel() {
                finishWithCancel()
            }
        })
    }
}
