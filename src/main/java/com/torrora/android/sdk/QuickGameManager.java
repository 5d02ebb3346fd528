package com.torrora.android.sdk;

import android.app.Activity;

import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.UserBindResult;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrelia.login.CallbackRegistry;
import com.torrelia.login.GoogleSkuQuery;
import com.torrelia.login.LoginHandler;
import com.torrelia.login.OrderInfo;
import com.torrelia.login.OrderInfoCache;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.login.HWLoginActivity;

/**
 * The game's entry to the SDK.
 */
public class QuickGameManager {
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK: loads the settings and the init data, then calls callback.onInitFinished. */
    public void init(String appId, String productCode, SDKCallback callback) {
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
        CallbackRegistry.INSTANCE.setPaymentCallback(callback);
        OrderInfo order = new OrderInfo();
        order.setGoodsId(goodsId);
        order.setProductOrderId(orderNo);
        order.setDoubleAmount(amount);
        order.setExtrasParams(extrasParams);
        OrderInfoCache.getInstance().saveOrder(order);
        GoogleSkuQuery.INSTANCE.openBillingActivity(activity);
    }

    /** The game's push callback: the token, new tokens, messages. */
    public void setFirebaseCallback(HWFirebaseCallback callback) {
        CallbackRegistry.INSTANCE.setFirebaseCallback(callback);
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
