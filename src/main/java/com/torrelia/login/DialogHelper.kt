/*
 * Builds and shows modal dialogs from inflated layouts. Neither back presses nor outside touches
 * can dismiss them. showMessageDialog passes null button text to showDialogWithButton, so both
 * produce the same one-button dialog. showConfirmDialog uses a separate two-button layout. Every
 * button handler dismisses the dialog first and then calls the caller's listener or callback. A
 * null listener or callback leaves a button that only closes the dialog.
 */
package com.torrelia.login

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

object DialogHelper {

    /**
     * Receives the outcome of showConfirmDialog: the left button calls onLeftClick and the right
     * button calls onRightClick.
     */
    interface DialogCallback {
        fun onRightClick()
        fun onLeftClick()
    }

    /**
     * Dismissal happens before the callback, so a callback that opens another dialog shows it over
     * an already closed one.
     */
    private fun onRightButtonClick(dialog: Dialog, callback: DialogCallback?, v: View) {
        dialog.dismiss()
        callback?.onRightClick()
    }

    /**
     * Unlike the callback variants, this forwards the clicked view to the caller's listener.
     */
    private fun onLeftListenerClick(dialog: Dialog, listener: View.OnClickListener?, v: View) {
        dialog.dismiss()
        listener?.onClick(v)
    }

    private fun onLeftCallbackClick(dialog: Dialog, callback: DialogCallback?, v: View) {
        dialog.dismiss()
        callback?.onLeftClick()
    }

    /**
     * Null button text keeps whatever label the layout gives the button.
     */
    fun showMessageDialog(context: Context, title: String, message: String, listener: View.OnClickListener?) {
        showDialogWithButton(context, title, message, null, listener)
    }

    fun showConfirmDialog(context: Context, title: String, message: String, callback: DialogCallback?) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.qg_base_dialog, null)
        val titleView = contentView.findViewById<TextView>(R.id.dialog_txt_title)
        val messageView = contentView.findViewById<TextView>(R.id.dialog_txt_message)
        val leftBtn = contentView.findViewById<Button>(R.id.dialog_left_btn)
        val rightBtn = contentView.findViewById<Button>(R.id.dialog_right_btn)
        titleView.text = title
        messageView.text = message
        val dialog = Dialog(context, R.style.hw_activityDialog).apply {
            setContentView(contentView)
            // Because the dialog can't be cancelled, it closes only through a button, so the
            // caller always hears the result.
            setCancelable(false)
        }
        leftBtn.setOnClickListener { v -> onLeftCallbackClick(dialog, callback, v) }
        rightBtn.setOnClickListener { v -> onRightButtonClick(dialog, callback, v) }
        dialog.show()
    }

    fun showDialogWithButton(
        context: Context,
        title: String,
        message: String,
        buttonText: String?,
        listener: View.OnClickListener?
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.qg_dialog_with_confirm, null)
        val titleView = contentView.findViewById<TextView>(R.id.dialog_txt_title)
        val messageView = contentView.findViewById<TextView>(R.id.dialog_txt_message)
        // The single button in this layout shares its id with the left button of the confirm
        // layout.
        val confirmBtn = contentView.findViewById<Button>(R.id.dialog_left_btn)
        // An empty title hides the title view entirely instead of leaving a blank row, e.g. ""
        // gives GONE.
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }
        messageView.text = message
        val dialog = Dialog(context, R.style.hw_activityDialog).apply {
            setContentView(contentView)
            setCancelable(false)
        }
        // Only null keeps the default label; an empty string sets blank text on the button.
        if (buttonText != null) {
            confirmBtn.text = buttonText
        }
        confirmBtn.setOnClickListener { v -> onLeftListenerClick(dialog, listener, v) }
        dialog.show()
    }
}
