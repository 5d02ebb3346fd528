/*
 * Finishes in-app purchases stored per order id in the QG_Purchase preferences. savePurchase
 * stores the purchase JSON under the order id. finishOrder later rebuilds the Purchase, connects a
 * BillingConnector and consumes it. After a successful consume, the payment is reported through
 * EventReporter and the stored JSON is deleted. After a failed consume, a failed connection or a
 * missing purchase, the id goes into the finish_order set that isOrderFinished reads.
 */
package com.torrelia.login

import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.SDKImpl

internal object PurchaseManager {

    /**
     * Adds orderId to the finish_order set, writing back only when it is new, so duplicates leave
     * storage untouched; the empty LinkedHashSet is the default when nothing is stored yet.
     */
    private fun recordFinishedOrder(orderId: String) {
        val orderIds: MutableSet<String> = ActivityHelper.getValue(
            SDKImpl.getInstance().context,
            "QG_Purchase",
            "finish_order",
            LinkedHashSet(),
        )
        if (!orderIds.contains(orderId)) {
            orderIds.add(orderId)
            Log.d("GSSingleHelper", "recordFinishOrderId ${orderIds.toTypedArray().contentToString()}")
            ActivityHelper.putValue(
                SDKImpl.getInstance().context,
                "QG_Purchase",
                "finish_order",
                orderIds,
            )
        }
    }

    // Attempt to load previously saved purchase if any exists
    private fun loadStoredPurchase(orderId: String): Purchase? {
        val jsonPurchase: String? = ActivityHelper.getValue(
            SDKImpl.getInstance().context,
            "QG_Purchase",
            orderId,
            "",
        )
        // The public key is cached in EventReporter; when empty, it is filled from the stored
        // public_key value, so later calls skip this read.
        if (TextUtils.isEmpty(EventReporter.publicKey)) {
            EventReporter.publicKey = ActivityHelper.getValue(
                SDKImpl.getInstance().context,
                "QG_Purchase", "public_key", "",
            )
        }

        // Both the JSON and the key are required. A Purchase constructor that throws, for example
        // on malformed JSON, is caught and turned into null, just like a missing entry.
        if (TextUtils.isEmpty(jsonPurchase) || TextUtils.isEmpty(EventReporter.publicKey)) {
            return null
        } else {
            try {
                Log.d("GSSingleHelper", "sp have purchase $jsonPurchase")
                Log.d("GSSingleHelper", "have pubKey ${EventReporter.publicKey}")
                return Purchase(jsonPurchase, EventReporter.publicKey)
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "new purchase ex:" + e.message)
                return null
            }
        }
    }

    /**
     * Reports only when the purchase has account identifiers whose a() value is non-empty; that
     * value selects a cached order and serves as the event order id.
     */
    private fun uploadPayInfo(purchase: Purchase) {
        Log.d("GSSingleHelper", "uploadPayInfo ${purchase.products[0]}")
        if (purchase.accountIdentifiers != null
            && !TextUtils.isEmpty(purchase.accountIdentifiers!!.a())
        ) {
            val obfuscatedAccountId = purchase.accountIdentifiers!!.a()
            try {
                val currentOrder = OrderInfoCache.getInstance().currentOrder
                val localOrder = OrderInfoCache.getInstance().orderFor(obfuscatedAccountId)
                // Example: when orderFor returns null, the order id falls back to
                // currentOrder.productOrderId, while amount, currency, product and name always
                // come from currentOrder.
                val orderId = localOrder?.productOrderId ?: currentOrder.productOrderId
                // When useGoogleChannel is set, googlePrice and googleCurrency are used; otherwise
                // doubleAmount and suggestCurrency.
                val amount =
                    if (SdkConfig.instance.useGoogleChannel) currentOrder.googlePrice else currentOrder.doubleAmount
                val currencyCode =
                    if (SdkConfig.instance.useGoogleChannel) currentOrder.googleCurrency else currentOrder.suggestCurrency
                val eventOrderId: String = obfuscatedAccountId ?: ""
                val productId = currentOrder.goodsId
                val itemName = currentOrder.orderSubject
                // Any exception here, including from the !! on orderId or currencyCode, is logged
                // and skips the removal below.
                EventReporter.reportPayment(
                    amount,
                    orderId!!,
                    eventOrderId,
                    productId,
                    itemName,
                    currencyCode!!,
                    purchase,
                    emptyList<Any>(),
                )
                // The cached order is removed only after reportPayment returns, so a failed report
                // leaves it in place.
                OrderInfoCache.getInstance().removeOrder(obfuscatedAccountId)
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "uploadPayInfo exception: " + e.message)
            }
        }
    }

    /**
     * Deletes the stored purchase JSON for the id; a null id does nothing.
     */
    fun removePurchase(orderId: String?) {
        if (orderId != null) {
            Log.d("GSSingleHelper", "rm purchase $orderId")
            ActivityHelper.removeValue(
                SDKImpl.getInstance().context,
                "QG_Purchase",
                orderId,
            )
        }
    }

    /**
     * True only for ids written by recordFinishedOrder; orders consumed successfully are never
     * added to this set.
     */
    fun isOrderFinished(qkOrderId: String): Boolean {
        val orderSet: MutableSet<String> = ActivityHelper.getValue(
            SDKImpl.getInstance().context,
            "QG_Purchase",
            "finish_order",
            LinkedHashSet(),
        )
        Log.d("GSSingleHelper", "orderIsFinish ${orderSet.toTypedArray().contentToString()}")
        return orderSet.contains(qkOrderId)
    }

    /**
     * 消耗订单
     */
    fun finishOrder(qkOrderId: String) {
        // A null result means no stored JSON, no public key, or unparsable data; in each case
        // nothing is consumed and the order is just recorded as finished.
        val purchase = loadStoredPurchase(qkOrderId)
        if (purchase != null) {
            val billingConnector = BillingConnector()
            // Consumption can start only once the connection callback reports success.
            billingConnector.connect(SDKImpl.getInstance().context, object : BillingConnector.BillingConnectionListener {
                override fun onConnected() {
                    // 发起消耗请求
                    billingConnector.consume(SDKImpl.getInstance().context, purchase) { result, token -> this.onConsumeResult(purchase, qkOrderId, result, token) }
                }

                override fun onConnectFailed(message: String) {
                    Log.w("GSSingleHelper", "connect failed $message")
                    recordFinishedOrder(qkOrderId)
                }

                fun onConsumeResult(
                    purchase: Purchase,
                    orderId: String,
                    consumeResult: Boolean,
                    error: String,
                ) {
                    // Success reports the payment, then deletes the stored JSON. Failure keeps the
                    // JSON and marks the order finished instead.
                    if (consumeResult) {
                        Log.d("GSSingleHelper", "consume success ")
                        uploadPayInfo(purchase)
                        removePurchase(orderId)
                    } else {
                        Log.d("GSSingleHelper", "consume failed $error")
                        recordFinishedOrder(orderId)
                    }
                }


            })
        } else {
            recordFinishedOrder(qkOrderId)
        }
    }

    fun savePurchase(qkOrderId: String, purchaseJson: String) {
        // An empty order id stores nothing.
        if (!TextUtils.isEmpty(qkOrderId)) {
            Log.d("GSSingleHelper", "save purchase $purchaseJson")
            ActivityHelper.saveValue(
                SDKImpl.getInstance().context,
                "QG_Purchase",
                qkOrderId,
                purchaseJson,
            )
        }
    }
}
