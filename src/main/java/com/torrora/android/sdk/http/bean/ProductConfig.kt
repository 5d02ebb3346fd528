/*
 * Carries a product's feature switches and settings as read from JSON. Each property is bound to
 * its key by SerializedName, and most booleans are decoded through one of three adapters. The
 * no-argument constructor gives every property a value, so a partial response still yields a
 * complete object. Nested regInvite, evtTool and TrashUserConf objects hang off it.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

/**
 * Some property names differ from their JSON keys: isSingleGame reads single_play. A property can
 * be renamed only while its SerializedName stays the same. useServiceCenter and isShowFloat use
 * BooleanType2Adapter and BooleanType0Adapter, unlike the other flags.
 */
data class ProductConfig(
    @SerializedName("useServiceCenter")
    @JsonAdapter(BooleanType2Adapter::class)
    val useServiceCenter: Boolean,
    @SerializedName("isShowFloat")
    @JsonAdapter(BooleanType0Adapter::class)
    val isShowFloat: Boolean,
    @SerializedName("regInvite")
    val regInvite: regInvite?,
    @SerializedName("noticeNode")
    val noticeNode: Int,
    @SerializedName("serviceInfo")
    val serviceInfo: String?,
    @SerializedName("showShare")
    @JsonAdapter(BooleanTypeAdapter::class)
    val showShare: Boolean,
    @SerializedName("logEvtReport")
    @JsonAdapter(BooleanTypeAdapter::class)
    val logEvtReport: Boolean,
    @SerializedName("noFirebaseLog")
    @JsonAdapter(BooleanTypeAdapter::class)
    val noFirebaseLog: Boolean,
    @SerializedName("single_play")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isSingleGame: Boolean,
    @SerializedName("initCZurl")
    @JsonAdapter(BooleanTypeAdapter::class)
    val initCZurl: Boolean,
    @SerializedName("adZhifuSwt")
    @JsonAdapter(BooleanTypeAdapter::class)
    val adZhifuSwt: Boolean,
    @SerializedName("regMailVerify")
    @JsonAdapter(BooleanTypeAdapter::class)
    val regMailVerify: Boolean,
    @SerializedName("pycenttype")
    @JsonAdapter(BooleanTypeAdapter::class)
    val pycenttype: Boolean,
    @SerializedName("guestShowBind")
    @JsonAdapter(BooleanTypeAdapter::class)
    val guestShowBind: Boolean,
    @SerializedName("onGoToPUrl")
    @JsonAdapter(BooleanTypeAdapter::class)
    val onGoToPUrl: Boolean,
    @SerializedName("onGoToPUrlData")
    val onGoToPUrlData: String?,
    @SerializedName("evtTool")
    val evtTool: evtTool?,
    @SerializedName("czPtb")
    @JsonAdapter(BooleanTypeAdapter::class)
    val czPtb: Boolean,
    @SerializedName("comoBanner")
    @JsonAdapter(BooleanTypeAdapter::class)
    val comoBanner: Boolean,
    @SerializedName("closeBdMailVerify")
    @JsonAdapter(BooleanTypeAdapter::class)
    val closeBdMailVerify: Boolean,
    @SerializedName("trashUserConf")
    val trashUserConf: TrashUserConf?,
    @SerializedName("trashTime")
    val trashTime: Int,
    @SerializedName("openOpPolicy")
    @JsonAdapter(BooleanTypeAdapter::class)
    val openOpPolicy: Boolean
) {
    /**
     * Arguments are positional and must follow the 23 declared properties in order, so a new
     * property needs a default inserted at the matching place. evtTool starts as null, while
     * regInvite and trashUserConf get instances, and both strings start empty.
     */
    constructor() : this(
        false,
        false,
        regInvite(false),
        0,
        "",
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        "",
        null,
        false,
        false,
        false,
        TrashUserConf(),
        0,
        false
    )

    /**
     * Written by hand, so a property added to the class must also be added here to appear in logs.
     */
    override fun toString(): String {
        return "ProductConfig(useServiceCenter=$useServiceCenter, " +
                "isShowFloat=$isShowFloat, regInvite=$regInvite, noticeNode=$noticeNode, " +
                "serviceInfo=$serviceInfo, showShare=$showShare, logEvtReport=$logEvtReport, " +
                "noFirebaseLog=$noFirebaseLog, isSingleGame=$isSingleGame, initCZurl=$initCZurl, " +
                "adZhifuSwt=$adZhifuSwt, regMailVerify=$regMailVerify, pycenttype=$pycenttype, " +
                "guestShowBind=$guestShowBind, onGoToPUrl=$onGoToPUrl, " +
                "onGoToPUrlData=$onGoToPUrlData, evtTool=$evtTool, czPtb=$czPtb, " +
                "comoBanner=$comoBanner, " +
                "closeBdMailVerify=$closeBdMailVerify, trashUserConf=$trashUserConf, " +
                "trashTime=$trashTime, openOpPolicy=$openOpPolicy)"
    }
}
