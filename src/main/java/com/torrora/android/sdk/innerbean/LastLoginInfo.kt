/*
 * Holds what is remembered about the last login as a Gson-mapped bean: the authorised-login flag,
 * open type, token, user name and a history account list, which is read and written through
 * HistoryAccountTypeAdapter.
 */
package com.torrora.android.sdk.innerbean

import com.qg.gson.Gson
import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName

data class LastLoginInfo(
    /**
     * 是否是授权登录过来的
     */
    @SerializedName("AuthLogin")
    var authLogin: Boolean = false,

    @SerializedName("LastOpenType")
    var lastOpenType: String = "",

    @SerializedName("LastLoginToken")
    var lastAuthToken: String = "",

    @SerializedName("LastUserName")
    var lastUserName: String = "",

    @SerializedName("HistoryAccount")
    @JsonAdapter(value = HistoryAccountTypeAdapter::class)
    var historyAccount: ArrayList<String> = ArrayList(),
) {
    /**
     * Returns the JSON form, so the keys printed are the SerializedName names rather than the
     * Kotlin property names.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
