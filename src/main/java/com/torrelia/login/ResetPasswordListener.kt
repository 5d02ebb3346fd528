/*
 * Carries every action of both forgot-password steps to one host: submit, resend, reset, close and
 * cancel.
 */
package com.torrelia.login

/**
 * The host of the forgot-password screens. Step 1 (ResetPasswordSendCodeFragment) submits the
 * email; step 2 (ForgetPasswordFragment) resends the code and resets, with the email as token.
 */
interface ResetPasswordListener {
    fun onEmailSubmitted(account: String, type: Int)
    fun onClose()
    fun onResendCode(token: String, type: Int)
    fun onResetPassword(token: String, code: String, password: String)
    fun onCancel()
}
