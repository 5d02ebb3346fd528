/*
 * Runs the given lambda at once on the calling thread, with no error handling.
 */
package com.torrelia.login

object CallbackRunner {
    fun runCallback(callback: () -> Unit) {
        callback()
    }
}
