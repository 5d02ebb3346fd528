/*
 * Fun interface; both arguments may be null, and the nested enum lists the five traced steps.
 */
package com.torrora.android.sdk.listener

/**
 * Traces the steps of a login on the login screen.
 */
fun interface LoginEventTraceListener {
    fun onEvent(event: LoginEvent?, msg: String?)

    enum class LoginEvent {
        SHOW_LOGIN_VIEW, LOGIN_START, LOGIN_END_WITH_SUCCESS, LOGIN_END_WITH_FAILED, LOGIN_END_WITH_CANCEL
    }
}
