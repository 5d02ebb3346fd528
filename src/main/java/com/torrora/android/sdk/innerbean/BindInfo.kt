package com.torrora.android.sdk.innerbean

/**
 * mapOf keeps this listed order on iteration, so entries come out in this sequence, not by key
 * value.
 */
fun BindInfo.toMap(): Map<String, BindItem> {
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
