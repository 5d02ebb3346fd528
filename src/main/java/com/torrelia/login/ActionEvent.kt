/*
 * An immutable value for the EventBus. message defaults to null and isSuccess to false, so a type
 * alone makes a complete event.
 */
package com.torrelia.login

/**
 * The UI event posted on the EventBus: "action.login_failed", "send_code.success",
 * "send_code.failed", "action.active_invite_code", "action.userinfo_update", "action.show_alert",
 * "action.login", "action.logout". Its type is read under the names action and status too.
 */
class ActionEvent(val type: String, val message: String? = null, val isSuccess: Boolean = false) {
    val action: String
        get() = type
    val status: String
        get() = type
}
