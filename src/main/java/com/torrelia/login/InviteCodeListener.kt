/*
 * Callbacks for the invite-code screen's host: a submitted code, or closing.
 */
package com.torrelia.login

/**
 * The host of the invite-code screen (InviteCodeFragment).
 */
interface InviteCodeListener {
    fun onInviteCodeSubmit(code: String)
    fun onClose()
}
