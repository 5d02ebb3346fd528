/*
 * A DialogFragment whose message travels in its arguments, so a recreated dialog shows the same
 * text. Showing always uses the fixed TAG, and every way of closing ends in onDismiss, which
 * forwards to the callback.
 */
package com.gamesdk.login

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

/**
 * A notice with one OK button. show(fm, message) takes the text to show (not a fragment tag); the
 * callback hears when the notice is closed.
 */
class MessageDialog : DialogFragment() {

    interface Callback {
        fun onDismiss()
    }

    /**
     * Held in a field, not in the arguments, so only the instance show was called on has it; null
     * means nobody is told.
     */
    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_dialog_with_confirm, container, false)
        // Without arguments or a message the text is empty.
        view.findViewById<TextView>(R.id.dialog_txt_message)?.text = arguments?.getString(ARG_MESSAGE) ?: ""
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state.
        view.findViewById<View>(R.id.dialog_left_btn)?.setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismiss()
    }

    override fun show(manager: FragmentManager, message: String?) {
        arguments = Bundle().apply { putString(ARG_MESSAGE, message) }
        super.show(manager, TAG)
    }

    fun show(manager: FragmentManager, message: String?, callback: Callback) {
        this.callback = callback
        show(manager, message)
    }

    companion object {
        private const val TAG = "GSMessageDialog"
        private const val ARG_MESSAGE = "arg_message"

        @JvmStatic
        fun create(): MessageDialog = MessageDialog()
    }
}
