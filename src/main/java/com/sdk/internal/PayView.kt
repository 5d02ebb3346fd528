/*
 * Order creation answers with launchBilling or onCreateOrderFailed, and verification with
 * onPurchaseComplete or onVerifyPurchaseFailed.
 */
package com.sdk.internal

import com.android.billingclient.api.Purchase
import com.torrelia.login.SdkException

/**
 * The pay screen as BillingV5Presenter sees it.
 */
interface PayView {
    /** The server made the order: open the store's purchase flow for it. */
    fun launchBilling(goodsId: String, quickOrderId: String)

    fun onCreateOrderFailed(msg: String)

    /**
     * The rejected purchase comes back together with the server's error.
     */
    fun onVerifyPurchaseFailed(purchase: Purchase, responseError: SdkException)

    /** The server accepted the purchase; sandbox is true for a store test purchase. */
    fun onPurchaseComplete(purchase: Purchase, sandbox: Boolean)
}
