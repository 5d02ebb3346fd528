/*
 * Gson model for agreement texts; tsNotAgree and unRegAgree map to differently named properties.
 * agreement and privacy are declared non-null, while the other five fields may be null.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.SerializedName

data class Agreement(
    @SerializedName("agreement") val agreement: String,
    @SerializedName("privacy") val privacy: String,
    @SerializedName("tsNotAgree") val thirdAgreement: String?,
    @SerializedName("unRegAgree") val unRegAgreement: String?,
    @SerializedName("prototalSBCM") val prototalSBCM: String?,
    @SerializedName("prototalFDML") val prototalFDML: String?,
    @SerializedName("opPolicy") val opPolicy: String?,
)
