/*
 * Reports each step of the account-switch flow in two places: a debug log line under the tag
 * "SwitchAccountEvent" and a typed LoginEvent with a short description. The event goes to the
 * listener held in CallbackRegistry.switchAccountTraceListener. That listener is read at each call
 * through a safe call, so events raised while none is registered reach logcat only and are not
 * queued. The steps covered are clicking switch, showing and leaving the login view, and email,
 * guest, Facebook and Google login. Password reset, third-party verification and the overall
 * switch result are covered too. The logcat text and the listener description differ for the same
 * event.
 */
package com.torrelia.login

import android.util.Log
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

object SwitchAccountEventLogger {
    /**
     * Holds no state and does no threading, so the listener's onEvent runs on whichever thread
     * called this method.
     */
    fun logClickSwitch()            { Log.d("SwitchAccountEvent", "click SwitchAccount")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.CLICK_SWITCH,             "click switch btn") }

    fun logShowLoginView()          { Log.d("SwitchAccountEvent", "switch ShowLoginView")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SHOW_LOGIN_VIEW,            "show login view") }

    fun logEmailLoginStart()        { Log.d("SwitchAccountEvent", "switchEmailLoginStart")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_START,           "email login start") }

    fun logEmailLoginSuccess()      { Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS, "email login success") }

    /**
     * The error is appended right after a comma with no space, e.g. "timeout" gives "email login
     * failed,timeout". An empty error leaves a trailing comma.
     */
    fun logEmailLoginFailed(error: String) { Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_FAILED,   "email login failed,$error") }

    fun logGuestLoginStart()        { Log.d("SwitchAccountEvent", "switchGuestLoginStart")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_START,           "guest login start") }

    fun logGuestLoginSuccess()      { Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS, "guest login success") }

    fun logGuestLoginFailed(error: String) { Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_FAILED,   "guest login failed,$error") }

    /**
     * Success, failure and cancel here report the end of the switch as a whole, apart from the
     * result of each login method.
     */
    fun logSwitchSuccess()          { Log.d("SwitchAccountEvent", "switchLoginFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_SUCCESS,    "switch success") }

    /**
     * msg is passed on unchanged, with no prefix, so the listener may receive null. The logcat
     * line never includes msg.
     */
    fun logSwitchFailed(msg: String?)  { Log.d("SwitchAccountEvent", "switchLoginFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_FAILED,     msg) }

    fun logSwitchCancel()           { Log.d("SwitchAccountEvent", "switchLoginFinishWithCancel")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_CANCEL,     "switch cancel") }

    /**
     * Records the user backing out of the login view, which is a separate event from cancelling
     * the switch.
     */
    fun logLoginViewBack()          { Log.d("SwitchAccountEvent", "switchLoginViewOnBack")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.CLICK_VIEW_BACK,           "click back") }

    fun logResetPasswordStart()     { Log.d("SwitchAccountEvent", "switch resetPasswordStart")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_START,       "reset password start") }

    fun logResetPasswordSuccess()   { Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_SUCCESS, "reset password success") }

    /**
     * Reset-password failures use the same comma-joined format as the login failures.
     */
    fun logResetPasswordFailed(error: String) { Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_FAILED,   "reset password failed,$error") }

    /**
     * Facebook and Google each report four outcomes, including cancel. Email and guest login
     * report only start, success and failure.
     */
    fun logFacebookLoginStart()         { Log.d("SwitchAccountEvent", "switchFbLoginStart")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_START,         "facebook login start") }

    fun logFacebookLoginSuccess()       { Log.d("SwitchAccountEvent", "switchFbLoginFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS, "facebook login success") }

    /**
     * This logcat text lacks the "switch" prefix the other Facebook lines use, so filters on that
     * prefix miss it.
     */
    fun logFacebookLoginCancel()        { Log.d("SwitchAccountEvent", "fbLoginFinishWithCancel")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL, "facebook login cancel") }

    fun logFacebookLoginFailed(error: String) { Log.d("SwitchAccountEvent", "switchFbLoginFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED,  "facebook login failed,$error") }

    fun logGoogleLoginStart()       { Log.d("SwitchAccountEvent", "switchGoogleLoginStart")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_START,          "google login start") }

    fun logGoogleLoginSuccess()     { Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithSuccess")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS, "google login success") }

    fun logGoogleLoginCancel()      { Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithCancel")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL, "google login cancel") }

    fun logGoogleLoginFailed(error: String) { Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithFail")
        CallbackRegistry.switchAccountTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED,  "google login failed,$error") }

    // Login type "6" is reported as Facebook; any other type as Google.
    fun logThirdLoginAuthStart(loginType: String) {
        // The loginType check is exact string equality. Values such as "06" or " 6" therefore
        // count as Google.
        Log.d("SwitchAccountEvent", "switchThreeLoginAuthStart:$loginType")
        val event = if (loginType == "6")
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_START
        else SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_START
        CallbackRegistry.switchAccountTraceListener?.onEvent(event, "third login auth start")
    }

    /**
     * Uses the same split as the start event, on Facebook or Google verify-success. The loginType
     * appears only in logcat, not in the description the listener gets.
     */
    fun logThirdLoginAuthSuccess(loginType: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithSuccess:$loginType")
        val event = if (loginType == "6")
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_SUCCESS
        else SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_SUCCESS
        CallbackRegistry.switchAccountTraceListener?.onEvent(event, "third login auth success")
    }

    fun logThirdLoginAuthFailed(loginType: String, error: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithFail:$loginType")
        // Failure uses the same split, and the caller's error is appended after a comma, e.g.
        // "expired" gives "third login auth failed,expired".
        val event = if (loginType == "6")
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_FAILED
        else SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_FAILED
        CallbackRegistry.switchAccountTraceListener?.onEvent(event, "third login auth failed,$error")
    }
}
