/*
 * Gson-mapped user account record holding identity fields, a token, a push token and bindInfo.
 * Five flags decode through BooleanTypeAdapter, and the prereg key fills isPreRegister.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName
import com.torrora.android.sdk.innerbean.BindInfo

/**
 * openType, bindInfo and needActive are var, so holders can change them after parsing, while every
 * other field stays fixed once decoded.
 */
data class UserData(
    @SerializedName("uid")
    val uid: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("displayUid")
    val displayUid: String?,
    @SerializedName("openType")
    var openType: String?,
    @SerializedName("isGuest")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isGuest: Boolean,
    @SerializedName("isNewUser")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isNewUser: Boolean, //是否是新用户
    @SerializedName("isTrash")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isTrash: Boolean,
    @SerializedName("pushToken")
    val pushToken: String?,
    @SerializedName("fbName")
    val fbName: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("bindInfo")
    var bindInfo: BindInfo,
    @SerializedName("prereg")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isPreRegister: Boolean,
    @SerializedName("needActive")
    @JsonAdapter(BooleanTypeAdapter::class)
    var needActive: Boolean
)
