/*
 * Holds one BindItem for each bound-account provider, with every slot defaulting to an empty
 * BindItem, and lets callers look slots up by a numeric string key through toMap.
 */
package com.torrora.android.sdk.innerbean

/**
 * Builds a new map on each call. bd94hi and bdPPID have no key, so they can't be reached through
 * this map, and an unlisted key gets null from get.
 */
fun BindInfo.toMap(): Map<String, BindItem> {
    // mapOf keeps insertion order, so iterating the map follows the order written here, not the
    // numeric order of the keys.
    return mapOf(
        "6" to bindFB,
        "8" to bindGoogle,
        "13" to bindEmail,
        "14" to bindVK,
        "17" to bindPlay,
        "11" to bindLine,
        "10" to bindTwitter,
        "9" to bindNaver,
        "21" to bdTapTap,
        "27" to bdTiktok,
        "16" to signApple,
        "22" to bdMetasens,
        "24" to bdQooApps,
        "25" to bdTQ,
        "31" to bdKakao,
        "32" to bdTelegram,
        "33" to bdEpic,
        "39" to bdSteam
    )
}

/**
 * The accounts bound to a user, as the server sends them in userData.bindInfo; keys = field names.
 */
data class BindInfo(
    val bindFB: BindItem = BindItem(),
    val bindGoogle: BindItem = BindItem(),
    val bindEmail: BindItem = BindItem(),
    val bindVK: BindItem = BindItem(),
    val bindPlay: BindItem = BindItem(),
    val bindLine: BindItem = BindItem(),
    val bindTwitter: BindItem = BindItem(),
    val bindNaver: BindItem = BindItem(),
    val bd94hi: BindItem = BindItem(),
    val bdTapTap: BindItem = BindItem(),
    val bdPPID: BindItem = BindItem(),
    val signApple: BindItem = BindItem(),
    val bdTiktok: BindItem = BindItem(),
    val bdKakao: BindItem = BindItem(),
    val bdMetasens: BindItem = BindItem(),
    val bdQooApps: BindItem = BindItem(),
    val bdTQ: BindItem = BindItem(),
    val bdTelegram: BindItem = BindItem(),
    val bdEpic: BindItem = BindItem(),
    val bdSteam: BindItem = BindItem(),
)
