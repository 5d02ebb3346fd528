/*
 * Holds process-wide callback and listener slots that the login, binding, account-switch, purchase
 * and messaging flows call and that the host app can overwrite. Most slots start with, or fall
 * back to, an implementation whose methods do nothing, so callers can invoke them without checking
 * whether anything was registered. Setting a nullable slot that has a custom getter back to null
 * restores its no-op on the next read. preRegisterListener, checkThirdLoginListener and
 * networkConnectListener have no fallback and can read as null. The explicit get functions give
 * Java callers plain accessors, and the @get:JvmName annotations rename the property getters so
 * their JVM names do not clash with those functions.
 */
package com.torrelia.login

import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.model.QGUserHolder

internal object CallbackRegistry {
    /**
     * The default ignores token results and incoming messages until a real handler is assigned.
     */
    var firebaseCallback: HWFirebaseCallback =
        object : HWFirebaseCallback {
            override fun onGetToken(success: Boolean, token: String?) {}
            override fun onNewToken(token: String?) {}
            override fun onMessageReceived(message: RemoteMessage?) {}
        }
    var userBindCallback: QuickGameManager.QGUserBindCallback = QuickGameManager.QGUserBindCallback()
    var preRegisterListener: GooglePreRegisterListener? = null
    /**
     * Without this rename, the property getter would compile to getCheckThirdLoginListener(), the
     * same JVM signature as the function below, and the object would not compile.
     */
    @get:JvmName("checkThirdLoginListenerProp")
    var checkThirdLoginListener: CheckThirdLoginListener? = null
    /**
     * This slot has no fallback, so it reads as null until a listener is assigned.
     */
    var networkConnectListener: NetworkConnectListener? = null

    // These listeners may be cleared with null; reading them then yields a no-op.
    @get:JvmName("checkThirdBindListenerProp")
    var checkThirdBindListener: CheckThirdBindListener? = null
        get() = field ?: CheckThirdBindListener { code: Int, msg: String? -> noopCheckThirdBind(code, msg) }
    @get:JvmName("bindFailedListenerProp")
    var bindFailedListener: BindFailedListener? = null
        get() = field ?: BindFailedListener { code, msg -> noopBindFailed(code, msg) }
    var userUnBindListener: UserUnBindListener? = null
        get() = field ?: UserUnBindListener { code, msg -> noopUserUnBind(code, msg) }
    @get:JvmName("customerServiceCallbackProp")
    var customerServiceCallback: QuickGameManager.CustomerServiceCallback =
        QuickGameManager.CustomerServiceCallback { noopCustomerService() }
    var userBindListener: UserBindListener? = null
        get() = field ?: UserBindListener { code, msg -> noopUserBind(code, msg) }
    @get:JvmName("switchAccountListenerProp")
    var switchAccountListener: SwitchAccountListener? = null
        get() = field ?: object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData?) {}
            override fun onSwitchCancelled() {}
            override fun onSwitchFailure(code: Int, message: String?) {}
        }
    var switchAccountTraceListener: SwitchAccountEventTraceListener? = null
        get() = field ?: SwitchAccountEventTraceListener { event, msg -> noopSwitchAccountTrace(event, msg) }
    /**
     * Non-null slot: it can be replaced but not cleared, and it starts as a lambda that discards
     * the event and message.
     */
    var loginTraceListener: LoginEventTraceListener =
        LoginEventTraceListener { event, msg -> noopLoginTrace(event, msg) }
    /**
     * The default payment callback ignores success, cancel and failure reports, including their
     * scene, purchase and price values.
     */
    var paymentCallback: QuickGameManager.QGPaymentCallback =
        object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(scene: String?, token: String?, purchase: String?, price: String?) {}
            override fun onPayCancel(scene: String?, purchase: String?, price: String?) {}
            override fun onPayFailed(scene: String?, purchase: String?, price: String?) {}
        }
    var googlePurchaseCallback: GooglePurchaseCallback =
        GooglePurchaseCallback { first, second, flag, purchase -> noopPurchase(first, second, flag, purchase) }
    @get:JvmName("sdkCallbackProp")
    var sdkCallback: QuickGameManager.SDKCallback? = null
        get() = field ?: object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, error: String) {}
            override fun onLoginFinished(user: QGUserData?, state: QGUserHolder?) {}
            override fun onLogout() {}
            override fun onGooglePlaySub(sku: String?, orderId: String?, state: Boolean, isAuto: Boolean) {}
        }

    @get:JvmName("userCenterCallbackProp")
    var userCenterCallback: QuickGameManager.UserCenterCallback =
        QuickGameManager.UserCenterCallback { }

    /**
     * The !! here cannot throw, because the property getter substitutes a no-op whenever the
     * backing field is null.
     */
    fun getBindFailedListener() = bindFailedListener!!
    fun getCheckThirdBindListener() = checkThirdBindListener!!
    /**
     * Unlike its neighbours, this getter can return null, because checkThirdLoginListener has no
     * fallback.
     */
    fun getCheckThirdLoginListener() = checkThirdLoginListener
    fun getCustomerServiceCallback() = customerServiceCallback
    fun getSdkCallback() = sdkCallback!!
    fun getSwitchAccountListener() = switchAccountListener!!
    fun getUserCenterCallback() = userCenterCallback

    /**
     * These empty bodies are the targets of the fallback lambdas above; each accepts its
     * callback's arguments and discards them.
     */
    private fun noopCheckThirdBind(code: Int, msg: String?) { }
    private fun noopBindFailed(code: Int, msg: String?) { }
    private fun noopUserUnBind(code: Int, msg: String?) { }
    private fun noopCustomerService() { }
    private fun noopUserBind(code: Int, msg: String?) { }
    private fun noopSwitchAccountTrace(event: SwitchAccountEventTraceListener.LoginEvent?, msg: String?) { }
    private fun noopLoginTrace(event: LoginEventTraceListener.LoginEvent?, msg: String?) { }
    private fun noopPurchase(first: String?, second: String?, flag: Boolean, purchase: Purchase?) { }
}
