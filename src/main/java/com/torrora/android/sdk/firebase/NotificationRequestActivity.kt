/*
 * Asks for the notification permission on Android 13 and later through a short-lived activity that
 * closes as soon as there is an answer. The static entry point checks the API level and that
 * Firebase messaging can be touched, then starts the activity from the caller. onCreate hands off
 * to requestNotification, which either shows the system prompt or finishes at once if permission
 * is already held. The permission callback finishes whatever the outcome, and onDestroy saves a
 * "had_show" flag under "qg_notification" through ActivityHelper.
 */
package com.torrora.android.sdk.firebase

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.torrelia.login.ActivityHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class NotificationRequestActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CODE = 2403

        @JvmStatic
        fun checkNotificationPermission(activity: Activity) {
            // Below API 33 nothing is launched, because notification permission is only requested
            // at runtime from that level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    // Touch Firebase messaging to make sure it is available
                    FirebaseMessagingService.ACTION_DIRECT_BOOT_REMOTE_INTENT
                } catch (e: Exception) {
                    // Any Exception from the Firebase access is logged and the method returns
                    // without starting the activity.
                    Log.d(TAG, "" + e.message)
                    return
                }
                activity.startActivity(Intent(activity, NotificationRequestActivity::class.java))
            }
        }

        private const val TAG = "GSNotifyRequestAct"
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun requestNotification() {
        val permission = "android.permission.POST_NOTIFICATIONS"
        // Checked first so that a user who already granted the permission is never shown the
        // prompt.
        val checkPermission = ContextCompat.checkSelfPermission(this, permission)
        Log.d(TAG, "checkPermission $checkPermission")
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermissions")
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_CODE)
        } else {

            // 已经同意
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotification()
        } else {
            // 系统版本过低不用管
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, so the flag becomes true whether the user granted, denied, or was
        // never prompted.
        ActivityHelper.saveValue(this, "qg_notification", "had_show", true)
    }


    /**
     * requestCode and grantResults are not inspected; every callback simply closes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 同意或拒绝都finish
        finish()
    }
}
