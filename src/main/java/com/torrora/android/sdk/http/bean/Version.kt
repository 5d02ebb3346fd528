/*
 * Holds app version details parsed from JSON by Gson under the serialized keys; the version
 * number, update time and force-update flag are read through custom type adapters.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class Version(
    @SerializedName("versionName")
    val versionName: String?,
    @SerializedName("versionNo")
    @JsonAdapter(LongTypeAdapter::class)

    val versionCode: Long,
    @SerializedName("versionUrl")
    val downloadUrl: String?,
    @SerializedName("updateTime")
    @JsonAdapter(LongTypeAdapter::class)

    val updateTime: Long?,
    @SerializedName("isMust")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isForceUpdate: Boolean,
    @SerializedName("updateTips")
    val updateTips: String?
) {
    /**
     * The no-argument constructor fills empty strings, zero numbers and false, so an instance
     * exists without any JSON values.
     */
    constructor(): this("", 0L, "",0L, false,"")
}
