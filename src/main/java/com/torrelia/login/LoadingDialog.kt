/*
 * Declares the login host contract, whose default methods fold three event pairs into single
 * implementations, plus a companion of static helpers. The companion looks up the current activity
 * from SDKImpl on every call, so each show or dismiss targets whatever activity is current at that
 * moment. All the per-flow show and dismiss names drive the same waiting dialog. The trace helpers
 * log each login-screen event and forward it with a text message to the registered trace listener.
 */
package com.torrelia.login

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.LoginEventTraceListener.LoginEvent

/**
 * The login host as the login pages see it (LoadingFragment.loadingDialog): the pages hand it the
 * user's choices and the third-party results, and it runs the login. Several names are one event:
 * onSuccess/onLoginSucceeded, onCancel/onLoginCancelled, onError/onLoginFailed.
 *
 * The companion holds the static calls: the waiting dialog the presenters show over the current
 * activity, and the login-screen trace the pages report to CallbackRegistry.loginTraceListener.
 */
interface LoadingDialog {
    fun onGuestLogin()
    fun onEmailLogin(email: String, password: String)
    fun onForgotPassword()
    fun onRegister()

    /** A login type chosen on a page that the host opens itself (10: the email page). */
    fun onLoginType(type: Int)

    /** The page was left with Back or its exit button: the login ends as cancelled. */
    fun onBackPressed()
    /**
     * Implementers must supply these three; the alias methods below default to them, so overriding
     * only an alias would make calls to the base name skip that override.
     */
    fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?)
    fun onCancel()
    fun onError(msg: String?)

    /**
     * The second argument is named avatar here but goes into onSuccess's userName slot unchanged.
     */
    fun onLoginSucceeded(uid: String?, avatar: String?, accessToken: String?, appToken: String?, openType: String?) =
        onSuccess(uid, avatar, accessToken, appToken, openType)

    fun onLoginCancelled() = onCancel()
    fun onLoginFailed(msg: String?) = onError(msg)

    companion object {
        private const val TAG = "GSLoadingDialog"

        // Null when SDKImpl has no activity or it is not a FragmentActivity; the null is still
        // passed to WaitingDialog.
        private fun host(): FragmentActivity? = SDKImpl.getInstance().getActivity() as? FragmentActivity

        // Waiting dialog over the current activity. An error closes it and shows the message.
        fun show() = WaitingDialog.show(host(), null)
        fun dismiss() = WaitingDialog.dismiss(host())
        // The toast takes the uncast activity, so it is attempted even when host() returned null
        // for the dismiss.
        fun showError(msg: String?) {
            dismiss()
            ToastHelper.showToast(SDKImpl.getInstance().getActivity(), msg)
        }

        // These per-flow names are aliases of the three calls above; the flow they name is never
        // passed on.
        fun showLoadAccount() = show()
        fun dismissLoadAccount() = dismiss()
        fun dismissLoadAccountWithError(msg: String?) = showError(msg)
        fun showBind() = show()
        fun dismissBind() = dismiss()
        fun dismissBindWithError(msg: String?) = showError(msg)
        fun showPasswordLogin() = show()
        fun dismissPasswordLogin() = dismiss()
        fun dismissPasswordLoginWithError(msg: String?) = showError(msg)
        fun showRegister() = show()
        fun dismissRegister() = dismiss()
        fun dismissRegisterWithError(msg: String?) = showError(msg)
        // openType is accepted but unused by all three third-party variants.
        fun showThirdPartyLogin(openType: String) = show()
        fun dismissThirdPartyLogin(openType: String) = dismiss()
        fun dismissThirdPartyLoginWithError(openType: String, msg: String?) = showError(msg)

        // Login-screen trace. The event has no provider, so the message names it.
        private fun trace(event: LoginEvent, msg: String?) {
            Log.d(TAG, "$event: $msg")
            CallbackRegistry.loginTraceListener.onEvent(event, msg)
        }

        fun onCreated() = trace(LoginEvent.SHOW_LOGIN_VIEW, "show login view")
        // A companion function that shares the interface's onBackPressed name; it only records the
        // cancel trace and ends nothing itself.
        fun onBackPressed() = trace(LoginEvent.LOGIN_END_WITH_CANCEL, "click back")

        // Providers reuse the same start and end events as the back press, differing only in
        // message text.
        fun onGoogleLoginStart() = trace(LoginEvent.LOGIN_START, "google login start")
        fun onGoogleSuccess() = trace(LoginEvent.LOGIN_END_WITH_SUCCESS, "google login success")
        fun onGoogleCancel() = trace(LoginEvent.LOGIN_END_WITH_CANCEL, "google login cancel")
        // A null msg becomes the text null, so onGoogleError(null) sends LOGIN_END_WITH_FAILED
        // with "google login failed,null".
        fun onGoogleError(msg: String?) = trace(LoginEvent.LOGIN_END_WITH_FAILED, "google login failed,$msg")
        fun onFacebookLoginStart() = trace(LoginEvent.LOGIN_START, "facebook login start")
        fun onFacebookSuccess() = trace(LoginEvent.LOGIN_END_WITH_SUCCESS, "facebook login success")
        fun onFacebookCancel() = trace(LoginEvent.LOGIN_END_WITH_CANCEL, "facebook login cancel")
        fun onFacebookError(msg: String?) = trace(LoginEvent.LOGIN_END_WITH_FAILED, "facebook login failed,$msg")
    }
}
