/*
 * Gives the game one eagerly created object whose methods hand each request on to the SDK part
 * that serves it. Listener setters store the game's objects in CallbackRegistry. The payment
 * methods build or take an OrderInfo, make it the order in hand and open the billing screen.
 * setUserCenterGameEntry goes through OrderInfoCache's custom actions instead. The nested types
 * are what the game implements to receive results.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.view.View;

import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.UserBindResult;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrelia.login.CallbackRegistry;
import com.torrelia.login.GoogleSkuQuery;
import com.torrelia.login.LoginHandler;
import com.torrelia.login.OrderInfo;
import com.torrelia.login.OrderInfoCache;
import com.torrora.android.sdk.activity.CheckThirdLoginBindActivity;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.listener.BindFailedListener;
import com.torrora.android.sdk.listener.CheckThirdLoginListener;
import com.torrora.android.sdk.listener.GooglePurchaseCallback;
import com.torrora.android.sdk.listener.LoginEventTraceListener;
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener;
import com.torrora.android.sdk.listener.SwitchAccountListener;
import com.torrora.android.sdk.login.HWLoginActivity;

/**
 * The game's entry to the SDK.
 */
public class QuickGameManager {
    /**
     * Created when the class loads, so getInstance always returns this one object and needs no
     * lock.
     */
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK: loads the settings and the init data, then calls callback.onInitFinished. */
    public void init(String appId, String productCode, SDKCallback callback) {
        // Forwards all three arguments unchanged; this class keeps none of them.
        SDKImpl.getInstance().init(appId, productCode, callback);
    }

    /** Opens the login screen; a saved login is tried first. */
    public void login(Activity activity) {
        HWLoginActivity.start(activity, true);
    }

    public void enterUserCenter(Activity activity) {
        LoginHandler.INSTANCE.openUserCenter(activity);
    }

    /** Starts a Google Play payment of the game's order; the result comes to callback. */
    public void pay(Activity activity, String goodsId, String orderNo, double amount, String extrasParams,
                    QGPaymentCallback callback) {
        // The short form fills only these four fields, so the order keeps skuType "inapp", an
        // empty subject and a null currency; a subscription needs the OrderInfo form. Example:
        // pay(a, "gem_100", "A1", 0.99, null, cb) buys goods gem_100 for order A1 at 0.99 as an
        // in-app product, with payType still 0.
        OrderInfo order = new OrderInfo();
        order.setGoodsId(goodsId);
        order.setProductOrderId(orderNo);
        order.setDoubleAmount(amount);
        order.setExtrasParams(extrasParams);
        // Delegates to the OrderInfo form, so both forms take the same path from here.
        pay(activity, order, callback);
    }

    /**
     * Starts a Google Play payment of the game's order as the game fills it: goods id, its order number,
     * amount, currency, subject, extras and product type ("inapp" or "subs").
     */
    public void pay(Activity activity, OrderInfo order, QGPaymentCallback callback) {
        // The callback and the order are stored before the billing screen opens, so both are in
        // place when it starts. saveOrder replaces the order in hand, so a second pay before the
        // first ends makes the new order current. The order's subject is the role logged in at the
        // time of this call.
        CallbackRegistry.INSTANCE.setPaymentCallback(callback);
        OrderInfoCache.getInstance().saveOrder(order);
        GoogleSkuQuery.INSTANCE.openBillingActivity(activity);
    }

    /** The game's listener for a paid purchase, with the store's purchase. */
    public void setPayWithPurchaseListener(GooglePurchaseCallback listener) {
        CallbackRegistry.INSTANCE.setGooglePurchaseCallback(listener);
    }

    /** The game's push callback: the token, new tokens, messages. */
    public void setFirebaseCallback(HWFirebaseCallback callback) {
        CallbackRegistry.INSTANCE.setFirebaseCallback(callback);
    }

    /** The game's listener for account switches made in the SDK's screens. */
    public void setSwitchAccountListener(SwitchAccountListener listener) {
        CallbackRegistry.INSTANCE.setSwitchAccountListener(listener);
    }

    /** The game's callback for binds, unbinds and bind changes of third-party accounts. */
    public void setUserBindCallback(QGUserBindCallback callback) {
        CallbackRegistry.INSTANCE.setUserBindCallback(callback);
    }

    /** The game's customer service, asked for from the user centre or the login screen. */
    public void setCustomerServiceCallback(CustomerServiceCallback callback) {
        CallbackRegistry.INSTANCE.setCustomerServiceCallback(callback);
    }

    /** The game's callback for leaving the user centre. */
    public void setUserCenterCallback(UserCenterCallback callback) {
        CallbackRegistry.INSTANCE.setUserCenterCallback(callback);
    }

    /** The game's listener for an email bind the server refused. */
    public void setBindFailedListener(BindFailedListener listener) {
        CallbackRegistry.INSTANCE.setBindFailedListener(listener);
    }

    /** The game's listener for the steps of the login screen. */
    public void setLoginEventTraceListener(LoginEventTraceListener listener) {
        CallbackRegistry.INSTANCE.setLoginTraceListener(listener);
    }

    /** The game's listener for the steps of an account switch. */
    public void setSwitchAccountEventTraceListener(SwitchAccountEventTraceListener listener) {
        CallbackRegistry.INSTANCE.setSwitchAccountTraceListener(listener);
    }

    /** What the user centre's game row does when tapped; until the game gives it, the row stays hidden. */
    public void setUserCenterGameEntry(View.OnClickListener listener) {
        // Stored under the key "user_center_custom_btn1", and attachCustomView with that key shows
        // the row. Passing null hides the row again, as a null action makes the view GONE.
        OrderInfoCache.getInstance().setCustomAction("user_center_custom_btn1", listener);
    }

    /**
     * Signs in with a third-party account ("6" Facebook, "8" Google) only to tell whether it is the one
     * bound to the current user; the answer comes to listener.
     */
    public void checkThirdLogin(Activity activity, String type, CheckThirdLoginListener listener) {
        // The listener is stored before the check activity starts, so it is already set by the
        // time an answer can arrive.
        CallbackRegistry.INSTANCE.setCheckThirdLoginListener(listener);
        CheckThirdLoginBindActivity.Launcher.start(activity, type);
    }

    /** The game's callbacks for init, login, logout and subscriptions. */
    public interface SDKCallback {
        void onInitFinished(boolean success, String message);

        void onLoginFinished(QGUserData user, QGUserHolder state);

        void onLogout();

        void onGooglePlaySub(String sku, String orderId, boolean autoRenewing, boolean success);
    }

    /** The result of a payment: the game's order number, the SDK's order number, then the goods or message. */
    public interface QGPaymentCallback {
        void onPaySuccess(String orderNo, String qkOrderNo, String goodsId, String extrasParams);

        void onPayCancel(String orderNo, String qkOrderNo, String msg);

        void onPayFailed(String orderNo, String qkOrderNo, String msg);
    }

    /** Binds and unbinds of third-party accounts; every method does nothing unless overridden. */
    public static class QGUserBindCallback {
        public void onBindResult(UserBindResult result) {
        }

        public void onUnbindResult(UserBindResult result) {
        }

        public void onBindInfoChanged(String uid, boolean changed, QGUserBindInfo info) {
        }
    }

    /** The player asked for customer service. */
    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }

    /** The player left the user centre. */
    public interface UserCenterCallback {
        void onexitUserCenter();
    }
}
