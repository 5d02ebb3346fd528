/*
 * Runs one Google Play purchase, for the order cached in OrderInfoCache, from start to end. The
 * chain is: connect billing, look up the SKU, have BillingV5Presenter create the SDK order, and
 * launch the store flow in launchBilling. It then sends the returned purchase to the presenter for
 * verification, consumes or acknowledges it, and tells the game. Every step reads the same cached
 * order, whose qkOrderNo is filled in at launch. Failures all go through finishWithError, which
 * reports onPayFailed and closes the screen.
 */
package com.torrora.android.sdk.pay.google.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.sdk.internal.BillingV5Presenter
import com.sdk.internal.PayView
import com.torrelia.login.OrderInfoCache
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity

/**
 * The purchase screen for a store without ProductDetails: the same order and verification as
 * GoogleBillingV5Activity, with the store's older SkuDetails flow.
 */
class GoogleBillingV4Activity : MvpBaseActivity<BillingV5Presenter>(), PayView {

    /**
     * Decided once in onCreate from the order's skuType: anything but "subs" is an in-app product.
     * It picks the SKU type, the presenter's type string, and whether the purchase is consumed or
     * acknowledged.
     */
    private var inAppPurchase = true
    private var skuDetails: SkuDetails? = null
    /**
     * Built on first use, in onCreate's startConnection; its listener sends every purchase update
     * to onPurchasesUpdated.
     */
    private val billingClient by lazy {
        BillingClient.newBuilder(this).setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases().build()
    }

    /**
     * MvpBaseActivity calls this before onCreate's body runs, so the presenter is ready when
     * setType is called.
     */
    override fun createPresenter(): BillingV5Presenter = BillingV5Presenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        inAppPurchase = "subs" != order.skuType
        presenter.setType(if (inAppPurchase) "SIGNATURE-V3" else "SUBSCRIPTIONS-V3")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The SKU is queried only once setup reports OK; any other code fails the payment.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                } else {
                    finishWithError("billing setup failed ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun querySkuDetails() {
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(order.goodsId))
            .setType(if (inAppPurchase) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { result, list ->
            skuDetails = list?.firstOrNull { it.sku == order.goodsId }
            if (result.responseCode != BillingClient.BillingResponseCode.OK || skuDetails == null) {
                finishWithError("product ${order.goodsId} not found ${result.debugMessage}")
            } else {
                // The SDK order is created only once the store knows the product, using the cached
                // order and its subject.
                presenter.createOrder(order, OrderInfoCache.getInstance().getCurrentSubject())
            }
        }
    }

    override fun launchBilling(goodsId: String, quickOrderId: String) {
        // The number is stored on the cached order first, because the later callbacks read the
        // order back from the cache and report this number.
        OrderInfoCache.getInstance().getCurrentOrder().qkOrderNo = quickOrderId
        OrderInfoCache.getInstance().saveAccountId(quickOrderId)
        // The player's uid (an empty string with no session) and the SDK order number go with the
        // purchase as its account and profile ids.
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!)
            .setObfuscatedAccountId(SessionDataManager.getUserData()?.uid ?: "")
            .setObfuscatedProfileId(quickOrderId).build()
        val result = billingClient.launchBillingFlow(this, params)
        // Only a failed launch is handled here; the purchase itself arrives in onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            finishWithError("launch billing failed ${result.debugMessage}")
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        when (result.responseCode) {
            // Only the first purchase is sent to the presenter for verification.
            BillingClient.BillingResponseCode.OK -> purchases?.firstOrNull()?.let { presenter.verifyPurchase(it) }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // A cancel reports onPayCancel with both order numbers and closes the screen
                // without going through the failure path.
                SDKImpl.getInstance().payListener.onPayCancel(order.productOrderId, order.qkOrderNo, "cancel")
                dismissAndFinish()
            }
            else -> finishWithError("purchase failed ${result.debugMessage}")
        }
    }

    override fun onCreateOrderFailed(msg: String) {
        finishWithError(msg)
    }

    override fun onVerifyPurchaseFailed(purchase: Purchase, responseError: SdkException) {
        finishWithError(responseError.errorMessage)
    }

    /** Finishes the purchase in the store (consume in-app, acknowledge a subscription), then tells the game. */
    override fun onPurchaseComplete(purchase: Purchase, sandbox: Boolean) {
        if (inAppPurchase) {
            // Consuming lets the same product be bought again.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { r, _ ->
                onFinished(purchase, r)
            }
        } else {
            billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { r -> onFinished(purchase, r) }
        }
    }

    private fun onFinished(purchase: Purchase, result: BillingResult) {
        // A failed consume or acknowledge reports a failure even though verification passed.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            finishWithError("finish purchase failed ${result.debugMessage}")
            return
        }
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        // The order leaves the cache, keyed by the SDK order number set in launchBilling, before
        // the game is told.
        OrderInfoCache.getInstance().removeOrder(order.qkOrderNo)
        SDKImpl.getInstance().payListener.onPaySuccess(order.productOrderId, order.qkOrderNo, order.goodsId, order.extrasParams)
        // The game gets two callbacks: first the plain pay listener, then the one with the
        // Purchase, where isSubscription is !inAppPurchase.
        SDKImpl.getInstance().payWithPurchaseListener.onPaySuccessWithPurchase(
            order.productOrderId, order.qkOrderNo, !inAppPurchase, purchase
        )
        dismissAndFinish()
    }

    private fun finishWithError(message: String?) {
        Log.d(TAG, "finishWithError $message")
        // The cached order supplies both order numbers; qkOrderNo is still unset if the failure
        // comes before launchBilling.
        val order = OrderInfoCache.getInstance().getCurrentOrder()
        SDKImpl.getInstance().payListener.onPayFailed(order.productOrderId, order.qkOrderNo, message)
        dismissAndFinish()
    }

    private fun dismissAndFinish() {
        dismissLoading()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection that onCreate opened.
        billingClient.endConnection()
    }

    companion object {
        private const val TAG = "GSPayBillingV4Act"

        @JvmStatic
        fun fallback(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV4Activity::class.java))
        }
    }
}
