/*
 * Success may carry null user data; failure carries a code and an optional message.
 */
package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.QGUserData

/**
 * The outcome of a switch of account.
 */
interface SwitchAccountListener {
    fun onSwitchSuccess(userData: QGUserData?)
    fun onSwitchCancelled()
    fun onSwitchFailure(code: Int, message: String?)
}
