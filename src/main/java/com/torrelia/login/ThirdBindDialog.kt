/*
 * Builds a fresh dialog from the shared base layout on every show, setting the guest-status
 * message and giving the left button the bind label. Views are looked up with safe calls, so a
 * layout lacking one of them only loses that text or listener.
 */
package com.torrelia.login

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

/**
 * Prompts a guest to bind an account. The bind button reports onBindClick; the other button, and
 * Back or an outside touch when cancelable, report onCancel.
 */
class ThirdBindDialog(
    private val activity: Activity,
    private val cancelable: Boolean,
    private val callback: Callback
) {

    interface Callback {
        fun onBindClick()
        fun onCancel()
    }

    fun show() {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.qg_base_dialog, null)
        contentView.findViewById<TextView>(R.id.dialog_txt_message)?.setText(R.string.qg_label_guest_status)
        val bindButton = contentView.findViewById<Button>(R.id.dialog_left_btn)
        bindButton?.setText(R.string.gs_user_btn_bind)
        val dialog = Dialog(activity, R.style.hw_activityDialog).apply {
            setContentView(contentView)
            setCancelable(cancelable)
            setOnCancelListener { callback.onCancel() }
        }
        bindButton?.setOnClickListener {
            // Both buttons dismiss rather than cancel, so the cancel listener does not fire and
            // onCancel is reported only once.
            dialog.dismiss()
            callback.onBindClick()
        }
        contentView.findViewById<Button>(R.id.dialog_right_btn)?.setOnClickListener {
            dialog.dismiss()
            callback.onCancel()
        }
        dialog.show()
    }
}
