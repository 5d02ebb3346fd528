/*
 * Immutable record of one third-party login: account uid, open type and auth token, plus
 * third-party uid, access token and user name, which may be null.
 */
package com.torrora.android.sdk.innerbean

data class ThirdLoginInfo(
    val uid: String,
    val openType: String,
    val thirdUid: String?,
    val thirdAccessToken: String?,
    val thirdUserName: String?,
    val authToken: String,
) {
    override fun toString(): String {
        return "ThirdLoginInfo(uid=$uid, openType=$openType, thirdUid=$thirdUid, thirdAccessToken=$thirdAccessToken, thirdUserName=$thirdUserName, authToken=$authToken)"
    }
}
