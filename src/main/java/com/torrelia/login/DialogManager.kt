/*
 * Builds the user-center menu as a vertical list of text rows inside a Dialog over the SDK's
 * current activity. Nothing is shown while there is no activity.
 */
package com.torrelia.login

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/**
 * The user-center menu, shown over the SDK's current activity. A tapped row closes the menu and
 * is reported with its index (see DialogItemListener).
 */
object DialogManager {

    /**
     * The order of this array fixes the reported index: the first entry reports 1 and the bind row
     * reports 4.
     */
    private val rows = intArrayOf(
        R.string.qg_label_user_center,
        R.string.qg_label_facebook,
        R.string.qg_label_customer_service,
        R.string.gs_user_btn_bind
    )

    fun show(listener: DialogItemListener) {
        val activity = SDKImpl.getInstance().activity ?: return
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        val menu = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.qg_panel_bg)
        }
        rows.forEachIndexed { i, textId ->
            val row = TextView(activity)
            row.setText(textId)
            row.setPadding(48, 32, 48, 32)
            row.setOnClickListener { v ->
                dialog.dismiss()
                // i is 0-based, so the first row reports 1. The dialog is already dismissed when
                // the listener runs.
                listener.onItemClick(v, (i + 1).toShort())
            }
            menu.addView(row)
        }
        dialog.setContentView(menu)
        dialog.show()
    }
}
