/*
 * Keeps all payment state in one eagerly created instance whose methods that touch the state are
 * synchronized on it. A payment passes through saveOrder (the order in hand plus the current
 * role), then saveAccountId once the SDK's order number is known, then orderFor lookups, and
 * removeOrder drops it. Product queries open a fresh store connection each time and share nothing
 * with the order state.
 */
package com.torrelia.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The payment in hand (the current order and the game role it is for), the orders waiting for
 * their payment keyed by the SDK's order number (the purchase's obfuscatedProfileId), product
 * queries, and the check that finishes paid purchases left unverified.
 */
public class OrderInfoCache {
    private static final String TAG = "GSOrderInfoCache";
    private static final OrderInfoCache INSTANCE = new OrderInfoCache();

    private OrderInfo currentOrder;
    private QGRoleInfo currentSubject;
    private final Map<String, OrderInfo> orders = new HashMap<>();
    private final Map<String, View.OnClickListener> customActions = new HashMap<>();

    public static OrderInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized OrderInfo getCurrentOrder() {
        return currentOrder;
    }

    /** The game role paying for the current order (SessionDataManager.roleInfo when it was saved). */
    public synchronized QGRoleInfo getCurrentSubject() {
        return currentSubject;
    }

    /** Makes this the order in hand. */
    public synchronized void saveOrder(OrderInfo order) {
        currentOrder = order;
        // The role is read once here, so a later role change does not alter this order's subject.
        // Replacing the order in hand leaves the earlier entries in orders untouched.
        currentSubject = SessionDataManager.INSTANCE.getRoleInfo();
    }

    /** Keeps the current order under the SDK's order number until its payment is done. */
    public synchronized void saveAccountId(String qkOrderNo) {
        // With no order in hand nothing is stored. A number saved twice keeps the later order,
        // since HashMap.put replaces the old entry.
        if (currentOrder != null) {
            orders.put(qkOrderNo, currentOrder);
        }
    }

    public synchronized OrderInfo orderFor(String qkOrderNo) {
        // Returns null for a number never saved or already removed.
        return orders.get(qkOrderNo);
    }

    public synchronized void removeOrder(String qkOrderNo) {
        orders.remove(qkOrderNo);
    }

    public void queryInAppSkus(List<String> goodsIds, QueryGoogleSkuV5Listener listener) {
        queryProducts(goodsIds, true, listener);
    }

    public void querySubscriptionSkus(List<String> goodsIds, QueryGoogleSkuV5Listener listener) {
        queryProducts(goodsIds, false, listener);
    }

    private void queryProducts(List<String> goodsIds, boolean inApp, QueryGoogleSkuV5Listener listener) {
        // Each query makes its own connector and closes it in the result callback, so parallel
        // queries never share a connection.
        BillingConnector connector = new BillingConnector();
        connector.connect(SDKImpl.getInstance().getContext(), new BillingConnector.BillingConnectionListener() {
            @Override
            public void onConnected() {
                connector.queryProductDetails(goodsIds, inApp, (success, list, msg) -> {
                    // Disconnects before handing the list on. The success flag and message are
                    // ignored, so the listener gets whatever list came back. The callback returns
                    // Unit.INSTANCE because it is a Kotlin function type called from Java.
                    connector.disconnect();
                    listener.onResult(list);
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onError(String message) {
                Log.w(TAG, "query products: " + message);
                // A failed connection still answers the listener, with an empty list.
                listener.onResult(new ArrayList<ProductDetails>());
            }
        });
    }

    /** What the game gave a custom entry (e.g. the user centre's game row) to do, under its key. */
    public synchronized void setCustomAction(String key, View.OnClickListener action) {
        customActions.put(key, action);
    }

    /** Shows a screen's custom entry ("view") running what the game gave its key, or hides it when the game gave nothing. */
    public synchronized void attachCustomView(String key, Activity activity, Map<String, View> views) {
        View.OnClickListener action = customActions.get(key);
        View view = views.get("view");
        // A null action both hides the view and clears its click listener, so setCustomAction(key,
        // null) hides an entry shown earlier.
        view.setVisibility(action == null ? View.GONE : View.VISIBLE);
        view.setOnClickListener(action);
    }

    /**
     * Finishes the paid purchases the store still holds for orders of the SDK (see OrderCheck);
     * posts OrderCheckService.CloseServiceEvent when done.
     */
    public void startOrderCheck(Context context) {
        OrderCheck.INSTANCE.start(context);
    }
}
