/*
 * createOrder sends the game's order to the server and, once the server returns an order number,
 * asks the view to open the store; verifyPurchase then sends the store's purchase back for
 * checking. type is shared by both calls, so setType has to come before createOrder for a
 * subscription or single-player purchase, and both requests of one payment then carry the same
 * type.
 */
package com.sdk.internal

import com.android.billingclient.api.Purchase
import com.torrelia.login.ApiCallback
import com.torrelia.login.ApiClient
import com.torrelia.login.BasePresenter
import com.torrelia.login.OrderInfo
import com.torrelia.login.SdkException
import com.torrora.android.sdk.bean.QGRoleInfo
import org.json.JSONObject

/**
 * The server side of a Google Play payment: makes the SDK's order for the game's order, then
 * verifies the store's purchase against it. The type names the verification:
 * "SIGNATURE-V3" (in-app), "SUBSCRIPTIONS-V3", "SINGLEPLAYERGAME-V3".
 */
class BillingV5Presenter(view: PayView) : BasePresenter<PayView>(view) {

    private var type = "SIGNATURE-V3"

    fun setType(type: String) {
        this.type = type
    }

    fun createOrder(order: OrderInfo, subject: QGRoleInfo?) {
        val params = HashMap<String, String?>()
        params["goodsId"] = order.goodsId
        params["cpOrderNo"] = order.productOrderId
        // Double.toString, so 0.99 is sent as "0.99".
        params["amount"] = order.doubleAmount.toString()
        params["currency"] = order.suggestCurrency
        params["subject"] = order.orderSubject
        params["extrasParams"] = order.extrasParams
        params["type"] = type
        // Without role info all three role fields are null.
        params["roleId"] = subject?.roleId
        params["roleName"] = subject?.roleName
        params["serverName"] = subject?.serverName
        ApiClient.post("/v1/auth/createOrder", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                // A missing data object and an empty orderNo both end in onCreateOrderFailed, so
                // data is non-null whenever orderNo is non-empty.
                val orderNo = data?.optString("orderNo") ?: ""
                if (orderNo.isEmpty()) {
                    getView()?.onCreateOrderFailed("create order: no order number")
                } else {
                    // The server's goodsId takes precedence; when it is absent the game's goodsId
                    // is used.
                    getView()?.launchBilling(data!!.optString("goodsId", order.goodsId), orderNo)
                }
            }

            override fun onFailed(error: SdkException) {
                getView()?.onCreateOrderFailed(error.errorMessage)
            }
        })
    }

    /** The order is the purchase's obfuscatedProfileId (the SDK's order number). */
    fun verifyPurchase(purchase: Purchase) {
        val params = HashMap<String, String?>()
        // A purchase without account identifiers is sent with an empty order number.
        params["orderNo"] = purchase.accountIdentifiers?.a() ?: ""
        params["purchase"] = purchase.originalJson
        params["signature"] = purchase.signature
        params["type"] = type
        ApiClient.post("/v1/auth/verifyPurchase", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // sandbox is true only when data holds sandbox 1; missing data or any other value
                // gives false.
                getView()?.onPurchaseComplete(purchase, result.optJSONObject("data")?.optInt("sandbox") == 1)
            }

            override fun onFailed(error: SdkException) {
                getView()?.onVerifyPurchaseFailed(purchase, error)
            }
        })
    }
}
