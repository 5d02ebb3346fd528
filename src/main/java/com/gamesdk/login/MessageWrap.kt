package com.gamesdk.login

/**
 * EventBus message carrying a third-party login that finished outside a LoginCallback (a login
 * screen of its own, such as Epic's); the open bind screen binds that account.
 */
class MessageWrap(
    val uid: String?,
    val userName: String?,
    val accessToken: String?,
    val appToken: String?,
    val openType: String?
)
