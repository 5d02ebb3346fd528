/*
 * Fun interface that receives a list of the Billing library's SkuDetails objects.
 */
package com.torrora.android.sdk.listener

import com.android.billingclient.api.SkuDetails

/**
 * Play products queried with the legacy SkuDetails API.
 */
fun interface QueryGoogleSkuListener {
    fun onResult(skus: List<SkuDetails>)
}
