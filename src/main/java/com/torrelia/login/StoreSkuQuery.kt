package com.torrelia.login

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.torrora.android.sdk.bean.StoreSku
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener
import com.torrora.android.sdk.listener.QueryStoreSkuListener

/**
 * 查询 Google Play 商品信息并转换为 StoreSku 列表回调。
 */
object StoreSkuQuery {

    private fun toStoreSku(v8: ProductDetails): StoreSku {
        val sku = StoreSku()
        sku.setProductId(v8.productId)
        sku.setProductName(v8.name)
        sku.setProductDesc(v8.description)
        val priceInfo = v8.oneTimePurchaseOfferDetails
        sku.setPrice(priceInfo?.formattedPrice)
        sku.setCurrency(priceInfo?.priceCurrencyCode)
        // When v8 has no one-time offer details, the price and currency stay null and the micros price is 0.
        sku.setMicrosPrice(priceInfo?.priceAmountMicros ?: 0L)
        return sku
    }

    fun querySkus(activity: Activity, goodsIds: List<String>, listener: QueryStoreSkuListener) {
        GoogleSkuQuery.querySkusV5(goodsIds, QueryGoogleSkuV5Listener { v8Skus ->
            val ssList = ArrayList<StoreSku>()
            for (v8Sku in v8Skus) {
                ssList.add(toStoreSku(v8Sku))
            }
            listener.onResult(ssList)
        })
    }
}
