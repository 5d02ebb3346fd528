/*
 * Carries one open flag from JSON key isOpen, read through BooleanTypeAdapter.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class regInvite(
    @SerializedName("isOpen")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isOpen: Boolean
)
