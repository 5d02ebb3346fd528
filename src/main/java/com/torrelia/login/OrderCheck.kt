/*
 * Runs as one chain of asynchronous callbacks: connect, query in-app purchases, verify the open
 * ones one by one, repeat for subscriptions, then disconnect and post the event. Each step starts
 * only from the previous step's callback, so at most one verify is in flight and the list is
 * walked by index.
 */
package com.torrelia.login

import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.qg.eventbus.EventBus
import com.sdk.internal.BillingV5Presenter
import com.sdk.internal.PayView
import com.torrora.android.sdk.service.OrderCheckService
import java.lang.ref.WeakReference

/**
 * Finishes the paid purchases the store still holds for orders of the SDK (the app stopped before
 * the server verified them): each goes to the server's verify, and once accepted it is consumed
 * (in-app) or acknowledged (subscription) and its order dropped from OrderInfoCache. In a
 * single-player game purchases wait for PurchaseManager.finishOrder, so nothing is done. Posts
 * OrderCheckService.CloseServiceEvent when done.
 */
object OrderCheck {
    private const val TAG = "GSOrderCheck"

    fun start(context: Context) {
        if (SessionDataManager.initData.productConfig.isSingleGame) {
            // No connection has been opened yet, so done gets null and only posts the event.
            return done(null)
        }
        val connector = BillingConnector()
        connector.connect(context, object : BillingConnector.BillingConnectionListener {
            override fun onConnected() {
                check(context, connector, true)
            }

            override fun onError(message: String) {
                Log.w(TAG, message)
                done(null)
            }
        })
    }

    /** In-app purchases first, then subscriptions. */
    private fun check(context: Context, connector: BillingConnector, inApp: Boolean) {
        connector.queryPurchases(context, inApp, WeakReference { _, purchases, _ ->
            val open = purchases.filter {
                // Retries only purchases that are paid, not yet acknowledged and carry a non-empty
                // accountIdentifiers.a(). Pending and finished purchases are skipped, and so are
                // those with no account identifiers.
                it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged &&
                    !it.accountIdentifiers?.a().isNullOrEmpty()
            }
            verifyNext(context, connector, inApp, open, 0)
        })
    }

    private fun verifyNext(context: Context, connector: BillingConnector, inApp: Boolean, open: List<Purchase>, index: Int) {
        // This also catches an empty list at once. Example with two open in-app purchases and one
        // subscription: in-app indices 0 and 1 run, index 2 equals the size and the subscription
        // pass starts at 0, and at index 1 the size is reached again and done runs.
        if (index == open.size) {
            return if (inApp) check(context, connector, false) else done(connector)
        }
        val presenter = BillingV5Presenter(object : PayView {
            override fun launchBilling(goodsId: String, quickOrderId: String) {}

            override fun onCreateOrderFailed(msg: String) {}

            // A refused verify just moves on; the purchase stays unfinished in the store and its
            // order stays in OrderInfoCache.
            override fun onVerifyPurchaseFailed(purchase: Purchase, responseError: SdkException) {
                Log.w(TAG, "verify ${purchase.accountIdentifiers.a()} failed $responseError")
                verifyNext(context, connector, inApp, open, index + 1)
            }

            override fun onPurchaseComplete(purchase: Purchase, sandbox: Boolean) {
                connector.verifyPurchase(context, purchase) { success, msg ->
                    if (success) {
                        // The cached order is dropped only when finishing in the store succeeds;
                        // on failure it stays, and the chain goes on in both cases.
                        OrderInfoCache.getInstance().removeOrder(purchase.accountIdentifiers.a())
                    } else {
                        Log.w(TAG, "finish ${purchase.accountIdentifiers.a()} failed $msg")
                    }
                    verifyNext(context, connector, inApp, open, index + 1)
                }
            }
        })
        presenter.setType(if (inApp) "SIGNATURE-V3" else "SUBSCRIPTIONS-V3")
        presenter.verifyPurchase(open[index])
    }

    private fun done(connector: BillingConnector?) {
        connector?.disconnect()
        EventBus.getDefault().post(OrderCheckService.CloseServiceEvent())
    }
}
