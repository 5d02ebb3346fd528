package com.torrelia.login

import android.app.Activity
import com.android.billingclient.api.w_2
import com.torrora.android.sdk.bean.StoreSku
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener
import com.torrora.android.sdk.listener.QueryStoreSkuListener

/**
 * 查询 Google Play 商品信息并转换为 StoreSku 列表回调。
 */
object StoreSkuQuery {

    private fun toStoreSku(v8: w_2): StoreSku {
        val sku = StoreSku()
        sku.setProductId(v8.c())
        sku.setProductName(v8.f())
        sku.setProductDesc(v8.a())
        val priceInfo = v8.b()
        sku.setPrice(priceInfo?.a())
        sku.setCurrency(priceInfo?.c())
        // When v8.b() returns null, the price and currency stay null and the micros price is 0.
        sku.setMicrosPrice(priceInfo?.b() ?: 0L)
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
