/*
 * Gson-mapped trash settings whose counts, times and URL all arrive as nullable strings, so
 * callers must parse numbers themselves.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.SerializedName

data class TrashUserConf(
        @SerializedName("splitDays")
        val splitDays: String? = "",
        @SerializedName("trashMaxNum")
        val trashMaxNum: String? = "",
        @SerializedName("trashCdTime")
        val trashCdTime: String? = "",
        @SerializedName("trashUrl")
        val trashUrl: String? = "",
        @SerializedName("trashTip")
        val trashTip: String? = ""
)
