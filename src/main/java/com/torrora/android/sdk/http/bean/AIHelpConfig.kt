/*
 * Gson model for an app key, domain and app id, each nullable when absent.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.SerializedName

data class AIHelpConfig(
    @SerializedName("appkey") val appkey: String?,
    @SerializedName("domain") val domain: String?,
    @SerializedName("appid") val appid: String?,
)
