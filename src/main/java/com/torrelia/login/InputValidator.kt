/*
 * Checks login and account form text as plain boolean tests; each rejects empty input before any
 * pattern or range check.
 */
package com.torrelia.login

import android.util.Patterns

/**
 * The input rules of the login and account forms. An empty input is never valid.
 */
object InputValidator {

    /**
     * matches() requires the whole string to fit Android's address pattern, so text around a valid
     * address fails.
     */
    fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** 6 to 20 characters (the password fields take at most 20). */
    fun isValidPassword(password: String): Boolean = password.length in 6..20

    /** The email code: digits only. */
    fun isValidCode(code: String): Boolean = code.isNotEmpty() && code.all { it in '0'..'9' }
}
