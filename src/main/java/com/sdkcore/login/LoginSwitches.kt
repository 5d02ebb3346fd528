/*
 * Each getter reads its LoginWayConfig field on every call and returns it unchanged, so a later
 * change there shows up at once. Nothing is cached here.
 */
package com.sdkcore.login

import com.core.login.LoginWayConfig

/**
 * The login buttons the game forced on or off, read from LoginWayConfig. A non-null value wins
 * over the server's login types (InitData.checkLoginTypes).
 */
object LoginSwitches {
    fun guestOverride(): Boolean? = LoginWayConfig.guestLoginVisible
    fun googleOverride(): Boolean? = LoginWayConfig.googleLoginVisible
    fun facebookOverride(): Boolean? = LoginWayConfig.facebookLoginVisible
    fun emailOverride(): Boolean? = LoginWayConfig.emailLoginVisible
    fun twitterOverride(): Boolean? = LoginWayConfig.twitterLoginVisible
    fun lineOverride(): Boolean? = LoginWayConfig.lineLoginVisible
}
