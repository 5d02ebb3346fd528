/*
 * Fun interface that receives the products already mapped to the SDK's GoogleSku bean.
 */
package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.GoogleSku

/**
 * Play products as GoogleSku.
 */
fun interface GoogleSkuListener {
    fun onResult(skus: List<GoogleSku>)
}
