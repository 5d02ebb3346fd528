/*
 * Shows an account-deletion prompt and reports the user's choice to a listener that the host sets.
 * initViews wires the layout's confirm and cancel buttons to companion handlers. Confirming calls
 * listener.onConfirm directly when the configured trash time is zero or less. Otherwise it hides
 * the fragment's root view and opens a non-cancelable dialog showing that trash time, whose
 * buttons dismiss the dialog and then call onConfirm or onCancel. listener must be assigned before
 * any button is pressed, because reading an unset lateinit property throws.
 */
package com.torrelia.login

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

class DestroyAccountFragment : BaseVerifyFragment() {
    /** Set by the host before the fragment is shown. */
    lateinit var listener: DestroyAccountListener
    /**
     * Held so that onConfirmClick can hide the fragment's content while the second dialog is
     * shown; it stays null if the layout has no ll_root.
     */
    private var rootView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    override fun initData() {}

    override fun initViews(view: View) {
        rootView = view.findViewById(R.id.ll_root)
        // Nullable lookups: if a button id is missing from the layout, that button simply gets no
        // handler.
        val confirmButton: Button? = view.findViewById(R.id.hw_btn_destroy_account_yes)
        if (confirmButton != null) {
            confirmButton.setOnClickListener { v -> onConfirmClick(this, v) }
        }
        val cancelButton: Button? = view.findViewById(R.id.hw_btn_destroy_account_no)
        if (cancelButton != null) {
            cancelButton.setOnClickListener { v -> onCancelClick(this, v) }
        }
    }

    private fun showTrashDialog(context: Context, trashTime: Int) {
        // Inflates the fragment's own layout again with no parent, so the dialog gets its own copy
        // of the text and both buttons.
        val trashDialogView: View =
            LayoutInflater.from(context).inflate(R.layout.qg_fragment_trash_account, null)

        val tvContent: TextView? = trashDialogView.findViewById(R.id.tv_content)
        // Unlike tvContent, these two buttons are typed non-null and are wired without a check.
        val btnConfirm: Button = trashDialogView.findViewById(R.id.hw_btn_destroy_account_yes)
        val btnCancel: Button = trashDialogView.findViewById(R.id.hw_btn_destroy_account_no)
        if (tvContent != null) {
            val content: String =
                SDKImpl.getInstance().getContext()
                    .getString(
                        R.string.gs_user_warning_trash_time_tips,
                    )
            // String.format fills the resource's format argument with trashTime; for example, a
            // trashTime of 7 puts 7 into the text.
            tvContent.setText(String.format(content, trashTime))
        }

        val dialog: Dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(trashDialogView)
        // With cancel disabled, the back key and outside taps do not close the dialog, so it ends
        // only through one of the two buttons, and each button notifies the listener.
        dialog.setCancelable(false)
        btnConfirm.setOnClickListener { v -> dismissAndConfirm(dialog, this, v) }
        btnCancel.setOnClickListener { v -> dismissAndCancel(dialog, this, v) }

        dialog.show()
    }

    override fun isDismissible(): Boolean {
        return false
    }

    interface DestroyAccountListener {
        fun onConfirm()

        fun onCancel()
    }

    companion object {
        private fun onConfirmClick(fragment: DestroyAccountFragment, view: View) {
            // With a trash period configured, a second confirmation dialog is shown first.
            if (SessionDataManager.initData.productConfig.trashTime > 0) {
                val rootView: View? = fragment.rootView
                if (rootView != null) {
                    rootView.setVisibility(View.GONE)
                }
                fragment.showTrashDialog(fragment.requireActivity(), SessionDataManager.initData.productConfig.trashTime)
            } else {
                // No trash period means a single confirmation step reports straight to the host.
                fragment.listener.onConfirm()
            }
        }

        private fun onCancelClick(fragment: DestroyAccountFragment, view: View) {
            fragment.listener.onCancel()
        }

        /**
         * Dismisses before notifying, so the dialog is already closed when the listener runs.
         */
        private fun dismissAndConfirm(dialog: Dialog, fragment: DestroyAccountFragment, v: View) {
            dialog.dismiss()
            fragment.listener.onConfirm()
        }

        private fun dismissAndCancel(dialog: Dialog, fragment: DestroyAccountFragment, v: View) {
            dialog.dismiss()
            fragment.listener.onCancel()
        }
    }
}
