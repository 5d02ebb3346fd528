/*
 * Six independent switches, one per login button, each starting unset; setting one back to null
 * returns that button to the server's choice.
 */
package com.core.login

/**
 * The game's own choice of login buttons (set through LoginWayManager). null means the game has
 * not chosen, so the server's login types decide; InitData reads these through LoginSwitches.
 */
object LoginWayConfig {
    var guestLoginVisible: Boolean? = null
    var googleLoginVisible: Boolean? = null
    var facebookLoginVisible: Boolean? = null
    var emailLoginVisible: Boolean? = null
    var twitterLoginVisible: Boolean? = null
    var lineLoginVisible: Boolean? = null
}
