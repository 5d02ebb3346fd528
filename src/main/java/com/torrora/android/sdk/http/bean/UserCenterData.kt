/*
 * Gson-mapped user-center profile in which two flags decode through BooleanTypeAdapter, and
 * phoneNum, showWallet and amountBalance read differently named JSON keys.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

/**
 * The amount arrives as a string next to currency, so any arithmetic needs parsing first.
 */
data class UserCenterData (
  @SerializedName("nickName")
  val nickName: String,
  @SerializedName("isBindPhone")
  @JsonAdapter(BooleanTypeAdapter::class)
  val isBindPhone: Boolean,
  @SerializedName("phone")
  val phoneNum: String?,
  @SerializedName("regIp")
  val regIp: String?,
  @SerializedName("useWallet")
  @JsonAdapter(BooleanTypeAdapter::class)
  val showWallet: Boolean,
  @SerializedName("currency")
  val currency: String,
  @SerializedName("amount")
  val amountBalance: String
)
