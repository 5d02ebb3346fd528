/*
 * Wraps a View.OnClickListener and passes every click, unchanged, to the wrapped listener.
 */
package com.torrelia.login

import android.view.View

/**
 * The click listener the SDK's buttons are given: it hands the click to the wrapped listener.
 */
class ClickAction(private val listener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        listener.onClick(v)
    }
}
