/*
 * Fun interface that GoogleBillingV4Activity calls after the store has finished the purchase;
 * isSubscription is true for subscription orders.
 */
package com.torrora.android.sdk.listener

import com.android.billingclient.api.Purchase

/**
 * A paid Google Play order with its purchase: the game's order number, the SDK's order number, and
 * whether the purchase is a subscription.
 */
fun interface GooglePurchaseCallback {
    fun onPaySuccessWithPurchase(orderNo: String?, qkOrderNo: String?, isSubscription: Boolean, purchase: Purchase?)
}
