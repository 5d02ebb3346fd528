/*
 * Carries the register screen's two requests to its host: sending a mail code and registering.
 */
package com.torrelia.login

/**
 * The host of the register screen (RegisterFragment). code is null when the product asks for no
 * mail verification; inviteCode is "" when there is none.
 */
interface RegisterActionListener {
    fun sendEmailCode(email: String, type: Int)
    fun onRegister(email: String, password: String, code: String?, inviteCode: String)
}
