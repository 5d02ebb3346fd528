/*
 * An activity that is not a FragmentActivity reaches WaitingDialog.isShowing as null, so the
 * answer then rests on what isShowing makes of null.
 */
package com.sdkcore.login

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.torrelia.login.WaitingDialog

/**
 * Keeps Back from closing a screen while its waiting dialog is up, so a request in flight still
 * finds the screen that asked for it.
 */
object BackGuard {
    fun isBlocked(activity: Activity): Boolean =
        WaitingDialog.isShowing(activity as? FragmentActivity)
}
