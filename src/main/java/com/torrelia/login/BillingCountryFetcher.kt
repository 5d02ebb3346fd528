/*
 * Fetches the Play Billing country code and hands it to a DataCallBack. fetchCountryCode reuses
 * the cached BillingClient or builds one. If the client is not connected, it connects first, then
 * requestBillingConfig asks for the billing config asynchronously and reports either success or
 * failure. The cached client is shared state across calls. requestBillingConfig ends the
 * connection and clears the cache after each config answer, so a call made after that builds a
 * fresh client.
 */
package com.torrelia.login

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.torrora.android.sdk.listener.DataCallBack

object BillingCountryFetcher {

    /**
     * Non-null from creation until a config answer arrives, so calls made in that window share one
     * client.
     */
    private var billingClient: BillingClient? = null

    @JvmStatic
    fun fetchCountryCode(context: Context, callback: DataCallBack<String>) {

        // The application context keeps the client from holding an Activity, and the purchase
        // listener ignores any purchase updates.
        val clientToUse = billingClient ?: BillingClient.newBuilder(context.applicationContext)
            .setListener { billingResult, purchases ->
                // No purchases handled at this time.
            }
            .enablePendingPurchases()
            .build()

        billingClient = clientToUse

        // An already connected client skips startConnection and queries at once.
        if (clientToUse.isReady) {
            requestBillingConfig(clientToUse, callback)
            return
        }

        clientToUse.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A non-OK setup result goes to onFailure with the debug message, and the client
                // stays cached.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    requestBillingConfig(clientToUse, callback)
                } else {
                    callback.onFailure("Billing setup failed: ${billingResult.debugMessage}")
                }
            }
        })
    }

    private fun requestBillingConfig(client: BillingClient, callback: DataCallBack<String>) {
        val billingConfigParams = GetBillingConfigParams.newBuilder().build()
        client.getBillingConfigAsync(billingConfigParams) { billingResult, billingConfig ->
            try {
                // Success needs an OK response, a non-null config and a non-blank country code. A
                // null or blank code is also reported as a failure.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                    val countryCode = billingConfig.countryCode
                    if (!countryCode.isNullOrBlank()) {
                        callback.onSuccess(countryCode)
                    } else {
                        callback.onFailure("Failed to get billing config: ${billingResult.debugMessage}")
                    }
                } else {
                    callback.onFailure("Failed to get billing config: ${billingResult.debugMessage}")
                }
            } finally {
                // Always close the connection after the operation.
                client.endConnection()
                // This runs in finally, so the connection is closed and the cache is cleared even
                // if the callback throws.
                billingClient = null
            }
        }
    }
}
