/*
 * Fun interface that receives a list of the Billing library's ProductDetails objects.
 */
package com.torrora.android.sdk.listener

import com.android.billingclient.api.ProductDetails

/**
 * Play products queried with the ProductDetails API.
 */
fun interface QueryGoogleSkuV5Listener {
    fun onResult(list: List<ProductDetails>)
}
