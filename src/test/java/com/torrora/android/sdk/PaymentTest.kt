/*
 * Runs the game's Google Play payments end to end in Robolectric. The game calls pay, the test
 * builds the pay screen that call started, and the game's payment callback gets success, cancel or
 * failure while the shared test server records and verifies the order. The test steers
 * BillingClient: setProducts picks what the store sells, setNextPurchaseResult decides how the
 * next billing flow ends, and getOwnedPurchases shows what is left unconsumed. storeOwns puts
 * purchases in the store outside any order, for the rejected, subscription and later-completed
 * cases, and orderStatus reads an order's state back through PayImpl. Each test starts from a
 * store selling only gold and resets the server's single_play flag afterwards.
 */
package com.torrora.android.sdk

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.torrelia.login.GoogleSkuQuery
import com.torrelia.login.LoginPresenter
import com.torrelia.login.OrderInfo
import com.torrelia.login.EventReporter
import com.torrelia.login.PurchaseManager
import com.torrelia.login.SdkConfig
import com.torrelia.login.SessionDataManager
import com.torrelia.login.StoreSkuQuery
import com.torrora.android.sdk.bean.GoogleSku
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.bean.StoreSku
import com.torrora.android.sdk.impl.PayImpl
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV4Activity
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity
import com.torrora.android.sdk.service.OrderCheckService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PaymentTest : SdkTest() {

    /**
     * Prices are in micros, a millionth of the currency: 990000 is $0.99 and 4990000 is $4.99.
     */
    private val gold = ProductDetails.create("gold_100", "inapp", "100 Gold", "100 Gold", "d", "$0.99", 990000, "USD")
    private val vip = ProductDetails.create("vip_month", "subs", "VIP", "VIP", "d", "$4.99", 4990000, "USD")

    /** What the SDK told the game about a payment: the callback's name and its values. */
    private class PayResult : QuickGameManager.QGPaymentCallback {
        // Names the callback that ran, followed by its arguments; stays null until one has run.
        var result: List<String?>? = null
        override fun onPaySuccess(orderNo: String?, qkOrderNo: String?, goodsId: String?, extrasParams: String?) {
            result = listOf("success", orderNo, qkOrderNo, goodsId, extrasParams)
        }
        override fun onPayCancel(orderNo: String?, qkOrderNo: String?, msg: String?) { result = listOf("cancel", orderNo, qkOrderNo, msg) }
        override fun onPayFailed(orderNo: String?, qkOrderNo: String?, msg: String?) { result = listOf("failed", orderNo, qkOrderNo, msg) }
    }

    /**
     * Kept after pay so that a test can check the screen has finished.
     */
    private lateinit var payScreen: GoogleBillingV5Activity

    @Before
    fun emptyStore() {
        // Clears the store so each test begins with gold_100 on sale and nothing owned.
        BillingClient.reset()
        BillingClient.setProducts(gold)
    }

    @After
    fun resetStore() {
        BillingClient.reset()
        server.initData().getAsJsonObject("productConfig").addProperty("single_play", 0)
    }

    private fun loginGuest() {
        var done = false
        lateinit var presenter: LoginPresenter
        presenter = LoginPresenter(object : LoginPresenter.LoginView {
            // The login is saved before done is set, so payments find a logged-in user.
            override fun onLoginSuccess() { presenter.saveLoginData(); done = true }
            override fun onLoginFailed(msg: String) = fail(msg)
            override fun onCodeSent(email: String, type: Int) {}
            override fun onCodeFailed(email: String, type: Int, msg: String) {}
        })
        presenter.registerVisitor()
        waitFor("guest login") { done }
    }

    /** The game pays; the pay screen it starts runs until the game's callback gets the outcome. */
    private fun pay(goodsId: String, cpOrderNo: String, skuType: String = "inapp", currency: String? = null, subject: String = ""): List<String?> {
        val outcome = PayResult()
        val order = OrderInfo()
        order.goodsId = goodsId
        order.productOrderId = cpOrderNo
        order.doubleAmount = 0.99
        order.suggestCurrency = currency
        order.orderSubject = subject
        order.extrasParams = "extras"
        order.skuType = skuType
        QuickGameManager.getInstance().pay(game, order, outcome)
        // The screen is built from the intent pay started, and the wait below lets it run the
        // whole flow.
        payScreen = Robolectric.buildActivity(GoogleBillingV5Activity::class.java, shadowOf(game).nextStartedActivity)
            .setup().get()
        waitFor("pay result") { outcome.result != null }
        return outcome.result!!
    }

    /** The store holds a purchase made outside this payment, with these obfuscated ids. */
    private fun storeOwns(details: ProductDetails, accountId: String?, profileId: String?) {
        // A client of its own makes the purchase, so it is already in the store before any SDK
        // screen looks for it.
        val store = BillingClient.newBuilder(game).setListener { _, _ -> }.build()
        store.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        BillingClient.setNextPurchaseResult(OK)
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
        // Each id is set only when given; a null profile id leaves the purchase without an order
        // number.
        accountId?.let { params.setObfuscatedAccountId(it) }
        profileId?.let { params.setObfuscatedProfileId(it) }
        assertEquals(OK, store.launchBillingFlow(game, params.build()).responseCode)
        // Running the main looper lets the billing flow finish before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun orderStatus(cpOrderNo: String): Int {
        var status: Int? = null
        // The status is asked for by the game's order number: it is 0 before the store's purchase
        // is verified and 1 after, as theOrderCheckVerifiesAPurchaseTheStoreCompletedLater shows.
        PayImpl.checkOrderStatus(cpOrderNo, object : DataCallBack<Int> {
            override fun onSuccess(data: Int) { status = data }
            override fun onFailure(errorMsg: String) = fail(errorMsg)
        })
        waitFor("order status") { status != null }
        return status!!
    }

    @Test
    fun aPaidPurchaseIsVerifiedConsumedAndReportedToTheGame() {
        initSdk()
        loginGuest()
        // Without this the next flow ends unpaid, as anUnpaidFlowEndsInPayCancel shows.
        BillingClient.setNextPurchaseResult(OK)
        var withPurchase: List<Any?>? = null
        QuickGameManager.getInstance().setPayWithPurchaseListener { orderNo, qkOrderNo, isSubscription, purchase ->
            withPurchase = listOf(orderNo, qkOrderNo, isSubscription, purchase!!.products[0])
        }
        val result = try {
            pay("gold_100", "cp-paid")
        } finally {
            // Replaced with a no-op even on failure, so later payments do not write into this
            // test's variable.
            QuickGameManager.getInstance().setPayWithPurchaseListener { _, _, _, _ -> }
        }
        // The third value of every result is the SDK's own order number, which finds the order on
        // the server.
        val qkOrderNo = result[2]!!
        assertEquals(listOf("success", "cp-paid", qkOrderNo, "gold_100", "extras"), result)
        assertEquals(listOf("cp-paid", qkOrderNo, false, "gold_100"), withPurchase)
        val order = server.order(qkOrderNo)
        assertTrue(order.paid)
        assertEquals("cp-paid", order.cpOrderNo)
        assertEquals(SessionDataManager.getUserData()!!.uid, order.uid)
        // An empty store means the verified purchase was consumed.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty())
    }

    @Test
    fun thePurchaseEventReportsTheGamesCurrencyAndSubject() = withSettings("TD_APP_ID" to "td-app", "TD_SERVER_URL" to "https://td.test") {
        initSdk()
        loginGuest()
        BillingClient.setNextPurchaseResult(OK)
        SdkConfig.instance.useGoogleChannel = false // reported in the game's currency, not the store's
        try {
            pay("gold_100", "cp-event", currency = "EUR", subject = "100 Gold")
        } finally {
            SdkConfig.instance.useGoogleChannel = true
        }
        // single fails unless exactly one purchase event was logged; its JSON follows the prefix.
        val event = ShadowLog.getLogsForTag("TDAnalytics").map { it.msg }.single { it.startsWith("track purchase ") }
        val properties = JSONObject(event.removePrefix("track purchase "))
        assertEquals(listOf("EUR", "100 Gold", "cp-event"), listOf(properties["currency"], properties["itemName"], properties["orderId"]))
    }

    @Test
    fun aStoreWithoutProductDetailsPaysThroughTheLegacyScreen() {
        initSdk()
        loginGuest()
        // Turning off product details support sends the V5 screen on to the V4 screen.
        BillingClient.setProductDetailsSupported(false)
        BillingClient.setNextPurchaseResult(OK)
        val outcome = PayResult()
        // This pay overload takes the order as separate values.
        QuickGameManager.getInstance().pay(game, "gold_100", "cp-legacy", 0.99, "extras", outcome)
        val v5 = Robolectric.buildActivity(GoogleBillingV5Activity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        waitFor("the legacy screen") { shadowOf(v5).peekNextStartedActivity() != null }
        Robolectric.buildActivity(GoogleBillingV4Activity::class.java, shadowOf(v5).nextStartedActivity).setup()
        waitFor("pay result") { outcome.result != null }
        assertEquals("success", outcome.result!![0])
        assertTrue(server.order(outcome.result!![2]).paid)
        assertTrue(BillingClient.getOwnedPurchases().isEmpty())
    }

    @Test
    fun anUnpaidFlowEndsInPayCancel() {
        initSdk()
        loginGuest()
        val result = pay("gold_100", "cp-cancel")
        // The fourth value is the message, here cancel.
        assertEquals(listOf("cancel", "cp-cancel", result[2], "cancel"), result)
        assertFalse(server.order(result[2]!!).paid)
    }

    @Test
    fun aPurchaseTheServerRejectsEndsInPayFailedAndStaysUnconsumed() {
        initSdk()
        loginGuest()
        // A paid gold_100 left in the store names an order this server never made.
        storeOwns(gold, SessionDataManager.getUserData()!!.uid, "19990101000000-00001")
        val result = pay("gold_100", "cp-rejected")
        assertEquals("failed", result[0])
        assertEquals("cp-rejected", result[1])
        assertEquals("Order not found", result[3])
        // The rejected purchase stays owned in the store.
        assertEquals(1, BillingClient.getOwnedPurchases().size)
    }

    @Test
    fun aSinglePlayerPurchaseStaysUnconsumedUntilFinishOrder() {
        // With single_play set to 1, the purchase stays in the store after verification until the
        // game calls finishOrder.
        server.initData().getAsJsonObject("productConfig").addProperty("single_play", 1)
        initSdk()
        loginGuest()
        BillingClient.setNextPurchaseResult(OK)
        val result = pay("gold_100", "cp-single")
        assertEquals("success", result[0])
        val qkOrderNo = result[2]!!
        waitFor("verified and screen closed") { server.order(qkOrderNo).paid && payScreen.isFinishing }
        // The one owned purchase carries the SDK's order number as its profile id.
        assertEquals(qkOrderNo, BillingClient.getOwnedPurchases().single().accountIdentifiers.obfuscatedProfileId)

        // The game's Play key: nothing in the SDK sets it, so the test gives it as the game would.
        EventReporter.publicKey = "game-play-key"
        try {
            PurchaseManager.finishOrder(qkOrderNo)
            waitFor("consumed by finishOrder") { BillingClient.getOwnedPurchases().isEmpty() }
        } finally {
            EventReporter.publicKey = null
        }
    }

    @Test
    fun aSubscriptionBoughtOutsideAnOrderReachesOnGooglePlaySub() {
        var sub: List<Any?>? = null
        var initDone = false
        // Init gets a callback of its own here, since the subscription is reported through
        // onGooglePlaySub of the callback given to init.
        QuickGameManager.getInstance().init("app1", "product1", object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, message: String) { initDone = true }
            override fun onLoginFinished(user: QGUserData?, state: QGUserHolder?) {}
            override fun onLogout() {}
            override fun onGooglePlaySub(sku: String?, orderId: String?, autoRenewing: Boolean, success: Boolean) {
                sub = listOf(sku, orderId, autoRenewing, success)
            }
        })
        waitFor("init") { initDone }
        loginGuest()
        BillingClient.setProducts(gold, vip)
        // vip is bought before the pay call and with no profile id, so it belongs to no order.
        storeOwns(vip, SessionDataManager.getUserData()!!.uid, null)
        pay("vip_month", "cp-sub", skuType = "subs")
        waitFor("subscription callback") { sub != null }
        // No order id reaches onGooglePlaySub; auto-renewing and success are both true.
        assertEquals(listOf("vip_month", null, true, true), sub)
        assertTrue(BillingClient.getOwnedPurchases().single().isAcknowledged)
    }

    @Test
    fun aPaidSubscriptionIsVerifiedAsOneAndAcknowledgedNotConsumed() {
        initSdk()
        loginGuest()
        BillingClient.setProducts(gold, vip)
        BillingClient.setNextPurchaseResult(OK)
        val result = pay("vip_month", "cp-vip", skuType = "subs")
        assertEquals(listOf("success", "cp-vip", result[2], "vip_month", "extras"), result)
        val order = server.order(result[2]!!)
        assertTrue(order.paid)
        // The server records the order with the subscription type SUBSCRIPTIONS-V3.
        assertEquals("SUBSCRIPTIONS-V3", order.type)
        // Subscriptions are acknowledged and left owned instead of consumed.
        assertTrue(BillingClient.getOwnedPurchases().single().isAcknowledged)
    }

    @Test
    fun aFlowTheStoreCannotCompleteEndsInPayFailed() {
        initSdk()
        loginGuest()
        val notSold = pay("gold_500", "cp-not-sold") // the server's goods, not in the store
        assertEquals(listOf("failed", "cp-not-sold", notSold[2], "product gold_500 not found in the store"), notSold)
        // Any code other than OK ends the flow as failed; the message starts with the numeric code
        // of ERROR.
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.ERROR)
        val error = pay("gold_100", "cp-error")
        assertEquals("failed", error[0])
        assertTrue(error[3]!!.startsWith("purchase failed (6)"))
        assertFalse(server.order(error[2]!!).paid)
        assertTrue(BillingClient.getOwnedPurchases().isEmpty())
    }

    @Test
    fun productQueriesReturnTheStoresProducts() {
        // These queries run without init or login. Ids the store does not sell, such as unknown,
        // are left out of every answer, and each query returns only the product type it asks for.
        BillingClient.setProducts(gold, vip)
        val ids = listOf("gold_100", "vip_month", "unknown")
        var inApp: List<GoogleSku>? = null
        var subs: List<GoogleSku>? = null
        var storeSkus: List<StoreSku>? = null
        var skuDetails: List<SkuDetails>? = null
        var allGoods: List<SkuDetails>? = null
        StoreManager.querySku(ids) { inApp = it }
        StoreManager.querySubsSku(ids) { subs = it }
        StoreSkuQuery.querySkus(game, ids) { storeSkus = it }
        GoogleSkuQuery.querySkus(ids) { skuDetails = it }
        PayImpl.getAllGoodsIds { allGoods = it }
        // Each query answers through its own callback, so the test waits until all five have
        // answered.
        waitFor("all queries") { listOf(inApp, subs, storeSkus, skuDetails, allGoods).all { it != null } }

        assertEquals(listOf(listOf("gold_100", "inapp", "$0.99", "USD", 990000L)),
            inApp!!.map { listOf(it.skuId, it.type, it.price, it.currency, it.amountMicros) })
        assertEquals(listOf(listOf("vip_month", "subs", "$4.99", "USD", 4990000L)),
            subs!!.map { listOf(it.skuId, it.type, it.price, it.currency, it.amountMicros) })
        assertEquals(listOf(listOf("gold_100", "100 Gold", "$0.99", 990000L)),
            storeSkus!!.map { listOf(it.productId, it.productName, it.price, it.microsPrice) })
        assertEquals(listOf("gold_100" to "$0.99"), skuDetails!!.map { it.sku to it.price })
        assertEquals(listOf("gold_100"), allGoods!!.map { it.sku }) // of the server's goods, the store sells gold_100 in-app
    }

    @Test
    fun theOrderCheckVerifiesAPurchaseTheStoreCompletedLater() {
        initSdk()
        loginGuest()
        // With no purchase result set, the flow ends unpaid, so the order status starts at 0.
        val qkOrderNo = pay("gold_100", "cp-later")[2]!!
        assertEquals(0, orderStatus("cp-later"))
        // The store then owns gold with this order number as its profile id, as if the payment had
        // completed after the screen closed.
        storeOwns(gold, SessionDataManager.getUserData()!!.uid, qkOrderNo)

        val service = Robolectric.buildService(OrderCheckService::class.java).create().startCommand(0, 1).get()
        // The service stops itself once it has checked the open orders.
        waitFor("order check done") { shadowOf(service).isStoppedBySelf }
        assertTrue(server.order(qkOrderNo).paid)
        assertTrue(BillingClient.getOwnedPurchases().isEmpty())
        assertEquals(1, orderStatus("cp-later"))
    }

    @Test
    fun theBillingConfigGivesTheStoresCountry() {
        // The billing config answers with the country set on the store.
        BillingClient.setCountryCode("DE")
        var country: String? = null
        StoreManager.getBillingConfigAsync(game, object : DataCallBack<String> {
            override fun onSuccess(data: String) { country = data }
            override fun onFailure(errorMsg: String) = fail(errorMsg)
        })
        waitFor("billing config") { country != null }
        assertEquals("DE", country)
    }
}
