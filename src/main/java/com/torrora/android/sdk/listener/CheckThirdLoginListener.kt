/*
 * Four outcomes with one method each, so implementers must also handle cancel and error.
 */
package com.torrora.android.sdk.listener

/**
 * Whether the third-party account just signed in is the one bound to the current user.
 */
interface CheckThirdLoginListener {
    fun onCancel()
    fun onError(msg: String)
    fun onSameAccount()
    fun onAnotherAccount()
}
