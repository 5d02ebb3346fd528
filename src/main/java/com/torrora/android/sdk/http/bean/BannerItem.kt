/*
 * Gson model for one banner: image URL from bannerImg, link from bannerUrl, and title, all
 * nullable.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.SerializedName

data class BannerItem(
    @SerializedName("bannerImg") val imageUrl: String?,
    @SerializedName("bannerUrl") val linkUrl: String?,
    @SerializedName("title") val title: String?,
)
