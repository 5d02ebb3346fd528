/*
 * Wraps a single lazily built BillingClient whose purchase updates go to the listener of the last
 * launched flow. A caller connects first, then queries products, which fills a cache by id. It
 * then launches the flow for a cached id, and calls verifyPurchase once its server accepts the
 * purchase. inApp holds the type of the last product or purchase query and decides whether
 * verifyPurchase consumes or acknowledges, so a query of the other type in between changes that
 * path. disconnect drops the client and the listener but keeps the product cache.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.lang.ref.WeakReference

/**
 * One connection to Google Play Billing: connect, product and purchase queries, the purchase flow,
 * and finishing a purchase (consume an in-app item, acknowledge a subscription). Answers come on
 * the main thread.
 */
class BillingConnector {

    /**
     * How a connection ends. onConnected and onReady are one event under two names, as are onError
     * and onConnectFailed: override either.
     */
    interface BillingConnectionListener {
        /**
         * Each default hands off to the other name. Overriding onConnected therefore replaces
         * onReady entirely, while overriding only onReady still runs on connect.
         */
        fun onConnected() = onReady()
        fun onReady() {}
        fun onError(message: String) = onConnectFailed(message)
        fun onConnectFailed(message: String) {}
    }

    /** How a purchase flow ends: onReady is the user's cancel. */
    interface PurchaseListener {
        fun onReady()
        fun onPurchase(purchase: Purchase)
        fun onError(message: String)
    }

    /**
     * client builds it on first use and disconnect clears it. Methods that call client(context)
     * rebuild it, but the list form of queryProductDetails does not.
     */
    private var client: BillingClient? = null
    private var purchaseListener: PurchaseListener? = null
    /**
     * Filled by every successful product query and never emptied, so an id once found stays
     * launchable.
     */
    private val products = HashMap<String, ProductDetails>()
    /** The product type of the last query: in-app items are consumed, subscriptions acknowledged. */
    private var inApp = true

    /**
     * The application context keeps the client from holding on to an activity. The listener set
     * here routes every purchase update to onPurchasesUpdated.
     */
    private fun client(context: Context): BillingClient =
        client ?: BillingClient.newBuilder(context.applicationContext)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases()
            .build()
            .also { client = it }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Updates that arrive with no flow listener are dropped, for example after a failed launch
        // or after disconnect.
        val listener = purchaseListener ?: return
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.forEach {
                // Only PURCHASED entries are reported; a pending purchase produces no callback.
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) listener.onPurchase(it)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> listener.onReady()
            else -> listener.onError("purchase failed (${result.responseCode}) ${result.debugMessage}")
        }
    }

    fun connect(context: Context, listener: BillingConnectionListener) {
        val c = client(context)
        // An already connected client answers at once, without a new setup.
        if (c.isReady) {
            listener.onConnected()
            return
        }
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onConnected()
                } else {
                    listener.onError("billing setup failed (${billingResult.responseCode}) ${billingResult.debugMessage}")
                }
            }

            // Only logged. No reconnect is tried here, so a later connect call has to set the
            // client up again.
            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "billing service disconnected")
            }
        })
    }

    /** Connects, then tells whether the store serves ProductDetails (false also when it cannot connect). */
    fun connect(context: Context, onResult: (Boolean) -> Unit) {
        connect(context, object : BillingConnectionListener {
            override fun onConnected() {
                // PRODUCT_DETAILS support is checked only after a successful setup; a setup error
                // gives false.
                onResult(client(context).isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                    .responseCode == BillingClient.BillingResponseCode.OK)
            }

            override fun onError(message: String) {
                Log.w(TAG, message)
                onResult(false)
            }
        })
    }

    /** Connects and keeps the connection open (warm-up). */
    fun connect(context: Context) {
        // The empty listener keeps every default, so the outcome is ignored.
        connect(context, object : BillingConnectionListener {})
    }

    /** The same warm-up as connect(context), for an activity. */
    fun initialize(activity: Activity) {
        connect(activity)
    }

    fun setConnectionListener(activity: Activity, listener: BillingConnectionListener) {
        connect(activity, listener)
    }

    fun disconnect() {
        client?.endConnection()
        client = null
        purchaseListener = null
    }

    /** In-app products of these ids that the store knows. */
    fun querySkus(context: Context, goodsIds: List<String>, callback: (Boolean, List<ProductDetails>, String?) -> Unit) {
        // Builds the client if needed, because the list query below fails at once without one. It
        // does not start the connection.
        client(context)
        queryProductDetails(goodsIds, true, callback)
    }

    fun querySkusV5(context: Context, goodsIds: List<String>, callback: (Boolean, List<ProductDetails>, String?) -> Unit) =
        querySkus(context, goodsIds, callback)

    fun queryProductDetails(goodsIds: List<String>, inApp: Boolean, callback: (Boolean, List<ProductDetails>, String?) -> Unit) {
        // Example: when called before any client exists, or after disconnect, it returns (false,
        // empty, "billing is not connected") synchronously.
        val c = client ?: return callback(false, emptyList(), "billing is not connected")
        // Set before the answer comes, even if the answer is a failure, so verifyPurchase follows
        // this query's type.
        this.inApp = inApp
        val type = if (inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(goodsIds.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            })
            .build()
        c.queryProductDetailsAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                list.forEach { products[it.productId] = it }
                callback(true, list, null)
            } else {
                callback(false, emptyList(), "query products failed (${result.responseCode}) ${result.debugMessage}")
            }
        }
    }

    /** The product of this id, or null when the store does not know it. */
    fun queryProductDetails(goodsId: String, inApp: Boolean, callback: (Boolean, ProductDetails?, String?) -> Unit) {
        // A successful query that misses the id gives (true, null, null), so callers must check
        // the product for null as well.
        queryProductDetails(listOf(goodsId), inApp) { success, list, msg ->
            callback(success, list.firstOrNull { it.productId == goodsId }, msg)
        }
    }

    /** The purchases the user owns (paid and not consumed). */
    fun queryPurchases(context: Context, inApp: Boolean, callback: WeakReference<(Boolean, List<Purchase>, String?) -> Unit>) {
        // Held strongly until the answer comes: the reference alone may be cleared before then.
        val cb = callback.get() ?: return
        // Like the product query, this sets the type that verifyPurchase will use.
        this.inApp = inApp
        val type = if (inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        client(context).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                cb(true, list, null)
            } else {
                cb(false, emptyList(), "query purchases failed (${result.responseCode}) ${result.debugMessage}")
            }
        }
    }

    /**
     * Opens the store's purchase screen for a product found by the last product query. The order
     * travels in the purchase: userId as obfuscatedAccountId, qkOrderNo as obfuscatedProfileId.
     */
    fun launchPurchaseFlow(activity: Activity, goodsId: String, userId: String, qkOrderNo: String, listener: PurchaseListener) {
        // A product that no query ever returned fails here without touching the store.
        val details = products[goodsId] ?: return listener.onError("product $goodsId not found in the store")
        // Replaces any earlier flow's listener, so only the newest flow hears updates.
        purchaseListener = listener
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // A subscription takes the token of its first offer. In-app products have no offer details
        // and skip this step.
        details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .setObfuscatedAccountId(userId)
            .setObfuscatedProfileId(qkOrderNo)
            .build()
        val result = client(activity).launchBillingFlow(activity, params)
        // A failed launch clears the listener, so no later update reaches it.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseListener = null
            listener.onError("launch billing failed (${result.responseCode}) ${result.debugMessage}")
        }
    }

    /**
     * Finishes a purchase the server accepted: consumes an in-app item, acknowledges a
     * subscription (of the type last queried).
     */
    fun verifyPurchase(context: Context, purchase: Purchase, callback: (Boolean, String?) -> Unit) {
        if (inApp) {
            // The consume token is dropped: success passes null and failure passes the message.
            consume(context, purchase) { success, msg -> callback(success, if (success) null else msg) }
        } else {
            acknowledge(context, purchase, callback)
        }
    }

    /**
     * The server refused the purchase for good (code > 0): it is left unconsumed and
     * unacknowledged, so the store refunds it.
     */
    fun onVerifyError(context: Context, purchase: Purchase, code: Int) {
        // Only logs the order id and the code; no store call is made.
        Log.w(TAG, "server refused purchase ${purchase.orderId} with code $code")
    }

    /** Consumes an in-app purchase; the callback gets (true, purchaseToken) or (false, error). */
    fun consume(context: Context, purchase: Purchase, callback: (Boolean, String) -> Unit) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client(context).consumeAsync(params) { result, token ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(true, token)
            } else {
                callback(false, "consume failed (${result.responseCode}) ${result.debugMessage}")
            }
        }
    }

    private fun acknowledge(context: Context, purchase: Purchase, callback: (Boolean, String?) -> Unit) {
        // A subscription that is already acknowledged succeeds at once, without a store call.
        if (purchase.isAcknowledged) return callback(true, null)
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client(context).acknowledgePurchase(params) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(true, null)
            } else {
                callback(false, "acknowledge failed (${result.responseCode}) ${result.debugMessage}")
            }
        }
    }

    companion object {
        private const val TAG = "GSBillingConnector"
    }
}
