/*
 * Fetches store details for a list of product ids with a new, short-lived BillingClient on each
 * call. It connects, runs one in-app SkuDetails query, ends the connection and reports one result
 * to the callback. Setup failure and query failure both arrive as onFail, with the response code
 * and the debug message.
 */
package com.torrelia.login

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * In-app products as SkuDetails (the store's older query): connects, queries, disconnects.
 */
object DefaultSkuDetailsFetcher {

    interface SkuDetailsCallback<T> {
        fun onSuccess(result: T)
        fun onFail(error: String)
    }

    fun fetch(context: Context, goodsIds: List<String>, callback: SkuDetailsCallback<List<SkuDetails>>) {
        // Each fetch builds its own client. The purchases listener does nothing because this
        // client only queries.
        val client = BillingClient.newBuilder(context.applicationContext)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    // On both failure paths the connection is ended before the callback runs, so
                    // callers have nothing to clean up.
                    client.endConnection()
                    callback.onFail("billing setup failed (${billingResult.responseCode}) ${billingResult.debugMessage}")
                    return
                }
                val params = SkuDetailsParams.newBuilder().setSkusList(goodsIds).setType(BillingClient.SkuType.INAPP).build()
                client.querySkuDetailsAsync(params) { result, list ->
                    client.endConnection()
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // A null list from the store is reported as an empty success, not as a
                        // failure.
                        callback.onSuccess(list ?: emptyList())
                    } else {
                        callback.onFail("query sku details failed (${result.responseCode}) ${result.debugMessage}")
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}
