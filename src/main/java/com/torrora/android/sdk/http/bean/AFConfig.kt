/*
 * Gson model for a dev key plus a production flag, read from "environment" through
 * BooleanTypeAdapter.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class AFConfig(
    @SerializedName("devKey") val devKey: String?,
    @SerializedName("environment") @JsonAdapter(BooleanTypeAdapter::class) val production: Boolean
)
