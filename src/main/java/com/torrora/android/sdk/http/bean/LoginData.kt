/*
 * Holds the login response: auth token, user data, optional tips and a real-name check flag.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

/**
 * checkRealName is decoded by BooleanTypeAdapter, like InitData's boolean fields.
 */
data class LoginData(
    @SerializedName("authToken") val authToken: String,
    @SerializedName("userData") val userData: UserData,
    @SerializedName("tips") val tips: String?,
    @SerializedName("tipsId") val tipsId: Long?,
    @SerializedName("checkRealName")
    @JsonAdapter(BooleanTypeAdapter::class)
    val checkRealName: Boolean
)
