/*
 * Describes account and server-list switches read from JSON; two of its booleans are decoded
 * through BooleanTypeAdapter, and a no-argument constructor supplies defaults.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class Nodes(
    @SerializedName("deleteAccount")
    val deleteAccount: Int?,
    @JsonAdapter(BooleanTypeAdapter::class)
    @SerializedName("serverInfo")
    val showServerInfo: Boolean?,
    @SerializedName("serverInfoData")
    val serverInfoData: List<ServerInfo>?,
    @JsonAdapter(BooleanTypeAdapter::class)
    @SerializedName("removeEmail")
    val removeEmail: Boolean
) {
    /**
     * Gson builds through this constructor when one exists, so keys missing from the JSON keep 0,
     * false or an empty list.
     */
    constructor() : this(0, false, emptyList(), false)

    override fun toString(): String {
        return "Nodes(deleteAccount=$deleteAccount, showServerInfo=$showServerInfo, serverInfoData=$serverInfoData, removeEmail=$removeEmail)"
    }
}
