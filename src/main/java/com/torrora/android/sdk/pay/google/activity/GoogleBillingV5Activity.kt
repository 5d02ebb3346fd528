/*
 * Runs one Google Play purchase for the current order in OrderInfoCache, with a loading view shown
 * while it works. onCreate picks the verification type and waits for BillingConnector to be ready,
 * unless the ad-pay switch reports success at once. connectBilling then connects, resumes an owned
 * purchase of the same goods or else queries product details and asks BillingV5Presenter to create
 * an order. The presenter calls back through PayView: launchBilling starts the purchase flow, and
 * results come back through WeakListener into handlePurchase, presenter verification, and
 * onPurchaseComplete or onVerifyPurchaseFailed. Every path ends in dismissAndFinish, usually after
 * reporting success, failure or cancel to the SDK's pay listeners.
 */
package com.torrora.android.sdk.pay.google.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdk.internal.AppConfig
import com.torrelia.login.BillingConnector
import com.sdk.internal.BillingV5Presenter
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ConfigReader
import com.torrelia.login.EventReporter
import com.torrelia.login.OrderInfoCache
import com.sdk.internal.PayView
import com.torrelia.login.PurchaseManager
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.WaitingDialog
import model.TypeNotMatchException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Serves as the presenter's view and as the waiting dialog's listener, so back presses on the
 * loading dialog reach onWaitingDialogBackPressed.
 */
class GoogleBillingV5Activity : MvpBaseActivity<BillingV5Presenter>(), PayView,
    WaitingDialog.WaitingDialogListener {

    /**
     * True unless the current order's skuType is "subs". It is set in onCreate and picks the
     * purchase query type, the product detail type and the verification path in processPurchase.
     */
    private var inAppPurchase: Boolean = true

    /**
     * Stays true until launchBilling hands off to the purchase flow; while it is true, a back
     * press on the waiting dialog reports a cancel.
     */
    private var shouldCancelOnExit: Boolean = true

    /**
     * Nullable so onDestroy can disconnect and drop it; every later use goes through ?., so
     * callbacks arriving after destruction do nothing with it.
     */
    private var billingManager: BillingConnector? = BillingConnector()

    /**
     * Main-thread handler for the verification timeout posted in handlePurchase; onDestroy removes
     * finishRunnable so the timeout cannot fire after the activity is gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val finishRunnable = Runnable { dismissAndFinish() }

    override fun createPresenter(): BillingV5Presenter = BillingV5Presenter(this)

    /**
     * Called by the presenter once its order exists. It stores quickOrderId on the current order
     * and as the saved account id, then starts the purchase flow with the session uid, or an empty
     * string when no user data is loaded.
     */
    override fun launchBilling(goodsId: String, quickOrderId: String) {
        OrderInfoCache.getInstance().getCurrentOrder().qkOrderNo = quickOrderId
        dismissLoading()
        OrderInfoCache.getInstance().saveAccountId(quickOrderId)

        val userId = SessionDataManager.getUserData()?.uid ?: ""
        try {
            // The listener holds the activity only weakly. A throw here is only logged, and the
            // activity stays open waiting for a listener callback.
            billingManager?.launchPurchaseFlow(this, goodsId, userId, quickOrderId, WeakListener(this))
        } catch (e: Throwable) {
            Log.w(TAG, "launchBilling " + e.message)
        }
        // Cleared even if launching threw, so from here a back press no longer reports cancel.
        shouldCancelOnExit = false
    }
    override fun onCreateOrderFailed(msg: String) {
        showLongToast(msg)
        ConfigReader.report("create order failed", msg)
        finishWithError(msg)
    }

    override fun onVerifyPurchaseFailed(purchase: Purchase, responseError: SdkException) {
        // Only a positive error code is passed to onVerifyError, and a zero or negative code skips
        // that call. Any exception from it is logged so the toast and report below still run.
        run {
            try {
                if (responseError.code > 0) {
                    val responseCode = responseError.code
                    billingManager?.onVerifyError(this, purchase, responseCode)
                }
            } catch (ex: Exception) {
                Log.w(TAG, "onVerifyPurchaseFail getErrorId exception ${ex.message}")
            }
        }

        val errorTip = responseError.errorMessage
        showLongToast(errorTip)
        ConfigReader.report("verify purchase failed", errorTip)
        // Single-game products close without onPayFailed; other products report the failure
        // through finishWithError.
        if (SessionDataManager.getInitData().productConfig.isSingleGame) {
            dismissAndFinish()
        } else {
            finishWithError(errorTip)
        }
    }

    /**
     * Single-game products close here with no further check. Other products are checked again
     * through billingManager, and only on success is pay info uploaded, success reported on the UI
     * thread and the activity closed. The revoked flag serves both as the upload's sandbox flag
     * and as the success callback's subscription flag.
     */
    override fun onPurchaseComplete(purchase: Purchase, revoked: Boolean) {
        if (SessionDataManager.getInitData().productConfig.isSingleGame) {
            dismissAndFinish()
        } else {
            billingManager?.verifyPurchase(this, purchase) { success, msg ->
                if (success) {
                    uploadPayInfo(purchase, revoked)
                    runOnUiThread { reportPaySuccessFlagged(revoked, purchase) }
                    dismissAndFinish()
                } else {
                    finishWithError(msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")

        try {
            // If the current order cannot change type, the activity closes with no pay callback at
            // all.
            OrderInfoCache.getInstance().getCurrentOrder().changeType(30)
        } catch (e: TypeNotMatchException) {
            e.printStackTrace()
            dismissAndFinish()
            return
        }

        // Any skuType other than "subs", including null, counts as an in-app purchase.
        inAppPurchase = "subs" != OrderInfoCache.getInstance().getCurrentOrder().skuType
        presenter.setType(if (inAppPurchase) "SIGNATURE-V3" else "SUBSCRIPTIONS-V3")

        // Runs after the in-app/subscription choice, so the single-game type overrides it.
        if (SessionDataManager.getInitData().productConfig.isSingleGame) {
            presenter.setType("SINGLEPLAYERGAME-V3")
        }
        // With adZhifuSwt on, no billing happens: the order is reported as paid with an empty
        // quick order number and the activity closes at once.
        if (SessionDataManager.getInitData().productConfig.adZhifuSwt) {
            val order = OrderInfoCache.getInstance().getCurrentOrder()
            Log.d(TAG, "pay report test $order")
            EventReporter.report(
                order.doubleAmount,
                order.productOrderId,
                "",
                order.goodsId,
                order.orderSubject,
                order.suggestCurrency,
                null,
                emptyMap()
            )
            val payListener = SDKImpl.getInstance().payListener
            payListener?.onPaySuccess(
                order.productOrderId,
                "",
                order.goodsId,
                order.extrasParams
            )
            dismissAndFinish()
            return
        }
        // Billing starts only once the connector reports ready; an error at this stage ends in
        // onPayFailed.
        billingManager?.setConnectionListener(this, object : BillingConnector.BillingConnectionListener {
            override fun onReady() {
                connectBilling()
            }
            override fun onError(message: String) {
                finishWithError(message)
            }
        })
    }

    /**
     * Connects with the application context. A failed connection hands over to
     * GoogleBillingV4Activity and closes this activity without a failure callback. On success it
     * lists owned purchases of the current type and resumes the first PURCHASED one for the
     * current goodsId; only if none matches does it query product details.
     */
    private fun connectBilling() {
        val ctx = applicationContext
        billingManager?.connect(ctx) { success ->
            if (!success) {
                Log.w(TAG, "not support ProductDetail")
                GoogleBillingV4Activity.fallback(this)
                dismissAndFinish()
            } else {
                billingManager?.queryPurchases(ctx, inAppPurchase, WeakReference { success, purchaseList, msg ->
                    if (!success) {
                        finishWithError(msg)
                    } else {
                        var existing = false
                        for (purchase in purchaseList) {
                            // Only the first product of each purchase is compared. Pending
                            // purchases of the same goods do not match, so they lead to a new
                            // order.
                            if (purchase.getProducts()[0].equals(OrderInfoCache.getInstance()
                                    .getCurrentOrder().getGoodsId()) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                existing = true
                                processPurchase(purchase)
                                break
                            }
                        }
                        if (!existing) querySkuDetails()
                    }
                })
            }
        }
    }

    /**
     * Looks up the product, may record its Google price, then asks the presenter to create the
     * order. createOrder runs even when the detail is null or has no one-time offer, as with
     * subscriptions.
     */
    private fun querySkuDetails() {
        Log.d(TAG, "querySkuDetail")
        billingManager?.queryProductDetails(OrderInfoCache.getInstance().getCurrentOrder().goodsId, inAppPurchase) { success, pd, msg ->
            if (success) {
                if (pd != null) {
                    pd.oneTimePurchaseOfferDetails?.let {
                        val micros = it.priceAmountMicros
                        val microsPerUnit = BigDecimal("1000000")
                        // The Google price is stored only when one of the two price flags is set
                        // and the returned product id matches the current goodsId. Example:
                        // priceAmountMicros 1990000 divided by 1000000 at scale 4 with HALF_UP
                        // gives 1.9900, stored as 1.99.
                        if ((AppConfig.getInstance().useGooglePrice || AppConfig.getInstance().googlePriceAlt) && (OrderInfoCache.getInstance().getCurrentOrder().goodsId == pd.productId)) {
                            OrderInfoCache.getInstance().getCurrentOrder()
                                .googlePrice = BigDecimal(micros).divide(
                                microsPerUnit,
                                4,
                                RoundingMode.HALF_UP
                            ).toDouble()
                            OrderInfoCache.getInstance().getCurrentOrder().setGoogleCurrency(it.priceCurrencyCode)
                        }
                    }
                }
                presenter.createOrder(OrderInfoCache.getInstance().getCurrentOrder(), OrderInfoCache.getInstance().getCurrentSubject())
            } else {
                // On lookup failure no order is created; the user sees the message and onPayFailed
                // is reported.
                runOnUiThread {
                    showLongToast(msg)
                    finishWithError(msg)
                }
            }
        }
    }

    /**
     * Handles a purchase returned by the purchase flow. The value from accountIdentifiers.a() is
     * required. It is saved as the account id, and for single-game products the raw purchase JSON
     * is saved under it and success is reported before presenter verification starts. A null value
     * fails the order instead.
     */
    private fun handlePurchase(purchase: Purchase) {
        // Close the page if the verification result does not arrive in time
        handler.postDelayed(finishRunnable, 60000L)
        val accountId = purchase.accountIdentifiers?.a()
        if (accountId != null) {
            OrderInfoCache.getInstance().saveAccountId(accountId)
            if (SessionDataManager.getInitData().productConfig.isSingleGame) {
                PurchaseManager.savePurchase(accountId, purchase.originalJson)
                runOnUiThread { reportPaySuccess(purchase) }
            }
            presenter.verifyPurchase(purchase)
            return
        }
        finishWithError("purchase obfuscatedProfileId is null")
    }

    /**
     * Resumes a purchase already owned when the activity opened. It first restores the cached
     * order saved under the purchase's a() value so later steps use that order, then does the
     * single-game bookkeeping, then picks verification by purchase type.
     */
    private fun processPurchase(purchase: Purchase) {
        if (purchase.accountIdentifiers != null && !TextUtils.isEmpty(purchase.accountIdentifiers.a())) {
            val savedOrder = OrderInfoCache.getInstance().orderFor(purchase.accountIdentifiers.a())
            if (null != savedOrder) OrderInfoCache.getInstance().saveOrder(savedOrder)
        }

        if (SessionDataManager.getInitData().productConfig.isSingleGame
            && purchase.accountIdentifiers?.a() != null
        ) {
            // A finished single-game order is only checked again and its pay info uploaded,
            // whatever the check result. An unfinished one is saved and reported as success with
            // the subscription flag set to true.
            if (PurchaseManager.isOrderFinished(purchase.accountIdentifiers.a())) {
                billingManager?.verifyPurchase(this, purchase) { success, msg ->
                    uploadPayInfo(purchase, false)
                }
            } else {
                PurchaseManager.savePurchase(purchase.accountIdentifiers.a(), purchase.originalJson)
                runOnUiThread { reportPaySuccessVerified(purchase) }
            }
        }

        // In-app purchases always go to presenter verification, even after the single-game branch
        // above.
        if (inAppPurchase) {
            presenter.verifyPurchase(purchase)
        } else {
            // An unacknowledged subscription with an a() value goes to presenter verification.
            // Without one, it is checked through billingManager, the result goes to
            // onGooglePlaySub, and the order fails at once without waiting for that check. An
            // acknowledged subscription goes on to querySkuDetails and a new order.
            if (!purchase.isAcknowledged) {
                if (purchase.accountIdentifiers != null && !TextUtils.isEmpty(purchase.accountIdentifiers.a())) {
                    presenter.verifyPurchase(purchase)
                    return
                }
                billingManager?.verifyPurchase(this, purchase) { success, msg ->
                    notifyGooglePlaySub(purchase, success)
                }
                finishWithError("you already had the sku")
            } else {
                querySkuDetails()
            }
        }
    }

    /**
     * Passes the subscription's first product, its a() value, its auto-renew state and the check
     * result to the SDK callback.
     */
    private fun notifyGooglePlaySub(purchase: Purchase, success: Boolean) {
        val callback = CallbackRegistry.getSdkCallback()
        callback.onGooglePlaySub(
            purchase.products[0],
            purchase.accountIdentifiers!!.a(),
            purchase.isAutoRenewing,
            success
        )
    }

    /**
     * Reports a verified purchase to EventReporter, then drops its cached order. The sandbox skip
     * needs both the flag passed in and AppConfig.isSandbox, and it still removes the cached
     * order. The cached productOrderId wins over the current one. Price and currency come from the
     * Google fields when useGooglePrice is set, otherwise from the order amount and suggested
     * currency. Any exception, such as a missing id or currency, is logged, and the cached order
     * is kept.
     */
    private fun uploadPayInfo(purchase: Purchase, isSandbox: Boolean) {
        Log.d(TAG, "uploadPayInfo " + purchase.products[0])
        if (purchase.accountIdentifiers != null && !TextUtils.isEmpty(purchase.accountIdentifiers.a())) {
            val orderId = purchase.accountIdentifiers!!.a()

            try {
                if (isSandbox && AppConfig.getInstance().isSandbox) {
                    Log.d(TAG, "uploadPayInfo skip sandbox order")
                    OrderInfoCache.getInstance().removeOrder(orderId)
                    return
                }
                val currentOrder = OrderInfoCache.getInstance().getCurrentOrder()
                val cachedOrder = OrderInfoCache.getInstance().orderFor(orderId)
                val productOrderId = cachedOrder?.productOrderId ?: currentOrder.productOrderId
                val reportPrice = if (AppConfig.getInstance().useGooglePrice) currentOrder.getGooglePrice() else currentOrder.getDoubleAmount()
                val reportCurrency = if (AppConfig.getInstance().useGooglePrice) currentOrder.getGoogleCurrency() else currentOrder.getSuggestCurrency()
                EventReporter.report(
                    reportPrice,
                    productOrderId!!,
                    orderId ?: "",
                    currentOrder.goodsId,
                    currentOrder.orderSubject,
                    reportCurrency!!,
                    purchase,
                    mapOf("sandbox" to isSandbox)
                )
                OrderInfoCache.getInstance().removeOrder(orderId)
            } catch (e: Exception) {
                Log.e(TAG, "uploadPayInfo exception: " + e.message)
            }
        }
    }

    /**
     * If dismissing the loading view throws, the exception is printed and finish() is still
     * reached.
     */
    private fun dismissAndFinish() {
        try {
            dismissLoading()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        finish()
    }

    /**
     * Reports onPayFailed with the current order's product order id and quick order number, then
     * closes. Before launchBilling runs, the quick order number holds whatever the order already
     * had.
     */
    private fun finishWithError(message: String?) {
        Log.d(TAG, "finishActivityForError: ${message}")
        val payListener = SDKImpl.getInstance().payListener
        payListener.onPayFailed(OrderInfoCache.getInstance().getCurrentOrder().productOrderId,
            OrderInfoCache.getInstance().getCurrentOrder().qkOrderNo,
            message
        )
        dismissAndFinish()
    }

    /**
     * Works like finishWithError, but reports onPayCancel with the message "cancel".
     */
    private fun reportPayCancel() {
        val payListener = SDKImpl.getInstance().payListener
        payListener.onPayCancel(
            OrderInfoCache.getInstance().getCurrentOrder().productOrderId,
            OrderInfoCache.getInstance().getCurrentOrder().qkOrderNo,
            "cancel"
        )
        dismissAndFinish()
    }

    /**
     * Disconnects and nulls the connector so late billing callbacks find no manager, and removes
     * the pending timeout.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingManager?.disconnect()
        billingManager = null
        handler.removeCallbacks(finishRunnable)
    }

    /**
     * A back press cancels only before the purchase flow is launched; after that it is ignored
     * here.
     */
    override fun onWaitingDialogBackPressed() {
        if (shouldCancelOnExit) {
            reportPayCancel()
        }
    }

    companion object {
        private const val TAG = "GSPayBillingV5Act"

        /**
         * Starts the activity with no extras. Everything is read from OrderInfoCache and
         * SessionDataManager, so the current order must be set first.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV5Activity::class.java))
        }
    }

    /**
     * Forwards purchase-flow events to the activity through a WeakReference, so once the activity
     * is collected every event is dropped. onReady reports a cancel, onPurchase shows loading and
     * calls handlePurchase, and onError fails the order.
     */
    class WeakListener(activity: GoogleBillingV5Activity) : BillingConnector.PurchaseListener {
        private val activityRef: java.lang.ref.WeakReference<GoogleBillingV5Activity> = WeakReference(activity)

        override fun onReady() {
            activityRef.get()?.reportPayCancel()
        }

        override fun onPurchase(purchase: Purchase) {
            activityRef.get()?.showLoading("")
            activityRef.get()?.handlePurchase(purchase)
        }

        override fun onError(message: String) {
            activityRef.get()?.finishWithError(message)
        }
    }

    /**
     * Reports success to both pay listeners, passing the given flag as the purchase callback's
     * subscription flag.
     */
    private fun reportPaySuccessFlagged(isSubscription: Boolean, purchase: Purchase) {
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        val payListener = SDKImpl.getInstance().payListener
        payListener.onPaySuccess(
            order.productOrderId,
            order.qkOrderNo,
            order.goodsId,
            order.extrasParams
        )

        val payWithPurchaseListener = SDKImpl.getInstance().payWithPurchaseListener
        payWithPurchaseListener.onPaySuccessWithPurchase(
            order.productOrderId,
            order.qkOrderNo,
            isSubscription,
            purchase
        )
    }

    /**
     * Same reports with the flag fixed to false; handlePurchase uses it for a single-game purchase
     * before verification.
     */
    private fun reportPaySuccess(purchase: Purchase) {
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        val payListener = SDKImpl.getInstance().payListener
        payListener.onPaySuccess(
            order.productOrderId,
            order.qkOrderNo,
            order.goodsId,
            order.extrasParams
        )

        val payWithPurchaseListener = SDKImpl.getInstance().payWithPurchaseListener
        payWithPurchaseListener.onPaySuccessWithPurchase(
            order.productOrderId,
            order.qkOrderNo,
            false,
            purchase
        )
    }

    /**
     * Same reports with the flag fixed to true; processPurchase uses it for an unfinished
     * single-game order.
     */
    private fun reportPaySuccessVerified(purchase: Purchase) {
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        val payListener = SDKImpl.getInstance().payListener
        payListener.onPaySuccess(
            order.productOrderId,
            order.qkOrderNo,
            order.goodsId,
            order.extrasParams
        )

        val payWithPurchaseListener = SDKImpl.getInstance().payWithPurchaseListener
        payWithPurchaseListener.onPaySuccessWithPurchase(
            order.productOrderId,
            order.qkOrderNo,
            true,
            purchase
        )
    }

}
