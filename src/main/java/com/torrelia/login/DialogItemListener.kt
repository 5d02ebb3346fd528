/*
 * Callback for a tap on one row of the user-center menu, which passes the row's 1-based index.
 */
package com.torrelia.login

import android.view.View

/**
 * A row of the user-center menu (DialogManager) was tapped: 1 user center, 2 community link,
 * 3 customer service, 4 bind.
 */
interface DialogItemListener {
    fun onItemClick(v: View, index: Short)
}
