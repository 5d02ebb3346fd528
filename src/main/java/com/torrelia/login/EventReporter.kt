/*
 * Sends analytics events through ThinkingAnalytics: "register" for each new user, "purchase" for
 * each payment, and "sdk_params" with the SDK's parameters. Each event carries a JSONObject of
 * properties built from the arguments.
 */
package com.torrelia.login

import com.android.billingclient.api.Purchase
import org.json.JSONObject

/**
 * Reports the SDK's business events (new users, payments) to the analytics service.
 */
object EventReporter {
    /** The key that stored purchases are rebuilt with (PurchaseManager). */
    var publicKey: String? = null

    fun reportNewUser(uid: String, username: String, openType: String) {
        ThinkingAnalytics.track("register", JSONObject().put("uid", uid).put("username", username).put("openType", openType))
    }

    fun report(
        amount: Double, orderId: String?, eventOrderId: String, productId: String, itemName: String,
        currency: String?, purchase: Purchase?, extra: Map<String, Any>
    ) {
        // The fixed keys are put after the extra map is copied in, so an extra entry named amount
        // or orderId is overwritten. A null orderId, currency or purchase leaves that key out,
        // because JSONObject.put with a null value removes the mapping.
        val properties = JSONObject(extra).put("amount", amount).put("orderId", orderId).put("eventOrderId", eventOrderId)
            .put("productId", productId).put("itemName", itemName).put("currency", currency)
            .put("purchaseToken", purchase?.purchaseToken)
        ThinkingAnalytics.track("purchase", properties)
    }

    fun reportPayment(
        amount: Double, orderId: String, eventOrderId: String, productId: String, itemName: String,
        currency: String, purchase: Purchase, extra: List<*>
    ) = report(amount, orderId, eventOrderId, productId, itemName, currency, purchase, emptyMap())

    fun onParamsReady(params: Map<String, Any>) {
        ThinkingAnalytics.track("sdk_params", JSONObject(params))
    }
}
