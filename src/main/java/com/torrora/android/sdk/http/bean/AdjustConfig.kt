/*
 * Gson model pairing an app token with a production flag, read from "environment" through
 * BooleanTypeAdapter.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class AdjustConfig(
    @SerializedName("appToken") val appToken: String?,
    @SerializedName("environment") @JsonAdapter(BooleanTypeAdapter::class) val production: Boolean
)
