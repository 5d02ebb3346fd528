/*
 * Describes one bound account: the isBind flag, otherAccountName, bid and buid, which default to
 * false, empty and zero.
 */
package com.torrora.android.sdk.innerbean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName
import com.torrora.android.sdk.http.bean.BooleanTypeAdapter

data class BindItem(
    @JsonAdapter(BooleanTypeAdapter::class) val isBind: Boolean = false,
    @SerializedName("otherAccountName") val otherAccountName: String = "",
    @SerializedName("bid") val bid: Int = 0,
    @SerializedName("buid") val buid: String = "",
) {
    /**
     * For a default item this gives isBind:false,otherAccountName:,bid:0,buid:
     */
    override fun toString(): String {
        return "isBind:$isBind,otherAccountName:$otherAccountName,bid:$bid,buid:$buid"
    }
}
