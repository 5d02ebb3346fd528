package com.torrelia.login

import android.app.Activity
import com.gamesdk.login.TapTapLoginHelper

// noOp does nothing; checkActivity is the TapTap login button's launcher.
object AdStubs {
    fun noOp() {}

    /**
     * Starts the TapTap sign-in; the account comes back through the callback.
     */
    fun checkActivity(activity: Activity, other: LoginCallback) {
        TapTapLoginHelper.signIn(activity, other)
    }
}
