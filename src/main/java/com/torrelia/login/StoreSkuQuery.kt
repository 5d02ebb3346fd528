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

    private fun toStoreSku(product: ProductDetails): StoreSku {
        val sku = StoreSku()
        sku.setProductId(product.productId)
        sku.setProductName(product.name)
        sku.setProductDesc(product.description)
        val priceInfo = product.oneTimePurchaseOfferDetails
        sku.setPrice(priceInfo?.formattedPrice)
        sku.setCurrency(priceInfo?.priceCurrencyCode)
        // When product has no one-time offer details, the price and currency stay null and the micros price is 0.
        sku.setMicrosPrice(priceInfo?.priceAmountMicros ?: 0L)
        return sku
    }

    fun querySkus(activity: Activity, goodsIds: List<String>, listener: QueryStoreSkuListener) {
        GoogleSkuQuery.querySkusV5(goodsIds, QueryGoogleSkuV5Listener { products ->
            val skus = ArrayList<StoreSku>()
            for (product in products) {
                skus.add(toStoreSku(product))
            }
            listener.onResult(skus)
        })
    }
}
