/*
 * A String-typed wrapper over ActivityHelper's generic preferences. The String default makes
 * getValue take its string branch, and saveValue stores the value with putString.
 */
package com.sdkcore.login

import android.content.Context
import com.torrelia.login.ActivityHelper

/**
 * String preferences, read and written through ActivityHelper.
 */
object PrefsHelper {
    fun getString(context: Context, file: String, key: String, default: String): String =
        ActivityHelper.getValue(context, file, key, default)

    fun putValue(context: Context, file: String, key: String, value: String) =
        ActivityHelper.saveValue(context, file, key, value)
}
