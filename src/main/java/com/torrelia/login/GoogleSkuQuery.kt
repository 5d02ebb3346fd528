/*
 * Wraps Google Play Billing setup and product queries. Each query method returns without calling
 * its listener when googleBillingEnabled is false. Otherwise querySkusWithRetry and querySkusV5
 * create a new BillingConnector per call, connect, run the query in onConnected, and report an
 * empty list on a connection error. querySkus goes through DefaultSkuDetailsFetcher instead and
 * reports its SkuDetails list or an empty one. initialize acts only on its first call.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity

object GoogleSkuQuery {

    /**
     * Cleared at the end of the first initialize call, even when that call got a null activity, so
     * every later call returns at once.
     */
    private var initPending = true

    fun initialize(activity: Activity?) {
        if (!initPending) return
        if (activity != null) {
            try {
                // The connector initializes itself with the activity only after its connection
                // succeeds; a connection error is ignored.
                val connector = BillingConnector()
                connector.connect(activity, object : BillingConnector.BillingConnectionListener {
                    override fun onConnected() { connector.initialize(activity) }
                    override fun onError(message: String) {}
                })
            } catch (e: ClassNotFoundException) {
                // A missing billing class skips the setup silently.
            }
        }
        initPending = false
    }

    fun querySkusWithRetry(goodsIds: List<String>, listener: QueryGoogleSkuV5Listener) {
        if (!SdkConfig.getInstance().googleBillingEnabled) return
        val connector = BillingConnector()
        val activity = SDKImpl.getInstance().getContext()
        connector.connect(
            activity,
            object : BillingConnector.BillingConnectionListener {
                override fun onConnected() {
                    // Only the product details list is forwarded; the callback's first and third
                    // arguments are ignored.
                    connector.querySkusV5(SDKImpl.getInstance().getContext(), goodsIds) { _, productDetailsList, _ ->
                        listener.onResult(productDetailsList)
                    }
                }

                override fun onError(message: String) {
                    listener.onResult(arrayListOf())
                }
            },
        )
    }

    /**
     * Opens the billing screen only when billing is enabled; otherwise a toast with a fixed
     * message is shown.
     */
    fun openBillingActivity(activity: Activity) {
        if (SdkConfig.getInstance().googleBillingEnabled) {
            GoogleBillingV5Activity.start(activity)
        } else {
            ToastHelper.showToast(activity, "not found google billing sdk")
        }
    }

    @Synchronized
    fun connect(context: Context?) {
        if (SdkConfig.getInstance().googleBillingEnabled && context != null) {
            val connector = BillingConnector()
            connector.connect(
                context,
                object : BillingConnector.BillingConnectionListener {
                    override fun onConnected() {
                        connector.connect(context)
                    }

                    override fun onError(message: String) {}
                },
            )
        }
    }

    fun querySkus(
        goodsIds: List<String>,
        listener: QueryGoogleSkuListener,
    ) {
        if (!SdkConfig.getInstance().googleBillingEnabled) {
            return
        }
        DefaultSkuDetailsFetcher
            .fetch(
                SDKImpl.getInstance().getContext(),
                goodsIds,
                object : DefaultSkuDetailsFetcher.SkuDetailsCallback<List<SkuDetails>> {
                    override fun onFail(error: String) {
                        listener.onResult(arrayListOf())
                    }

                    override fun onSuccess(result: List<SkuDetails>) {
                        listener.onResult(result)
                    }
                },
            )
    }

    /**
     * Same connect-then-query path as querySkusWithRetry, except that it calls the connector's
     * querySkus instead of querySkusV5.
     */
    fun querySkusV5(
        goodsIds: List<String>,
        listener: QueryGoogleSkuV5Listener,
    ) {
        if (!SdkConfig.getInstance().googleBillingEnabled) {
            return
        }
        val connector = BillingConnector()
        val activity = SDKImpl.getInstance().getContext()
        connector.connect(
            activity,
            object : BillingConnector.BillingConnectionListener {
                override fun onConnected() {
                    // As above, the callback's first and third arguments are dropped, and a failed
                    // connection yields an empty list rather than an error.
                    connector.querySkus(SDKImpl.getInstance().getContext(), goodsIds) { _, productDetailsList, _ ->
                        listener.onResult(productDetailsList)
                    }
                }

                override fun onError(message: String) {
                    listener.onResult(arrayListOf())
                }
            },
        )
    }
}
