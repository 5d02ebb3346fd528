/*
 * Fun interface that receives the products as the SDK's StoreSku beans.
 */
package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.StoreSku

/**
 * Play products as StoreSku.
 */
fun interface QueryStoreSkuListener {
    fun onResult(skus: List<StoreSku>)
}
