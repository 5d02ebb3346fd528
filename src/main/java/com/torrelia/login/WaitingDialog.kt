/*
 * Shows a full-screen waiting dialog with an optional message that the user cannot cancel. It is
 * managed as a single DialogFragment under the tag "GSWaitingDialog" in an activity's support
 * FragmentManager. The companion's show replaces any existing instance with a new one, dismiss
 * removes it, and isShowing checks it. Both removals are forced to run at once so that at most one
 * instance exists. While shown, the back key is not consumed, and its release is forwarded to the
 * host activity if that activity implements WaitingDialogListener.
 */
package com.torrelia.login

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

/**
 * 等待弹框，支持点击返回键逻辑
 *
 */
class WaitingDialog : DialogFragment() {

    /**
     * Implemented by a host activity that wants to react when the back key is released while the
     * dialog is up.
     */
    interface WaitingDialogListener {
        fun onWaitingDialogBackPressed()
    }

    /**
     * 展示出来后侦听返回键，在用户点击后返回logd日志：
     * GSWaitingDialog D  Back key pressed
     *
     */
    private fun setKeyListener() {
        dialog?.run {
            // Only the back key's ACTION_UP is acted on, so one press notifies the activity once,
            // not on both down and up. The activity is told only if it implements
            // WaitingDialogListener.
            setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // The activity is null once the fragment is detached, and the check then
                    // fails, so no callback runs.
                    if (activity is WaitingDialogListener) {
                        Log.d("GSWaitingDialog", "Back key pressed")
                        (activity as WaitingDialogListener).onWaitingDialogBackPressed()
                    }
                }

                // 不消费事件，返回键按下处理逻辑
                false
            }
        }
    }

    private fun bindMessage(view: View) {
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        // With create(null) or create(""), message resolves to "" and the text view is hidden.
        if (message.isEmpty()) {
            tvMsg.visibility = View.GONE
        } else {
            tvMsg.text = message
            tvMsg.visibility = View.VISIBLE
        }
    }

    /**
     * The arguments are read on first access, which happens in bindMessage during onCreateView. A
     * missing key or null value becomes "".
     */
    private val messageLazy: Lazy<String> = lazy { arguments?.getString(ARG_MESSAGE) ?: "" }

    private val message: String
        get() = messageLazy.value

    private fun applyWaitingBackground(view: View) {
        if (isAdded) {
            // The drawable is looked up by name in the running app's package at runtime. If none
            // exists the id is 0 and the layout's own background stays.
            val rId: Int = resources.getIdentifier("sdk_waiting_bg", "drawable", requireContext().packageName)
            if (rId != 0) {
                view.findViewById<View>(R.id.ll_waiting).setBackgroundResource(rId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog has no title and uses the library's transparent dialog style.
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_prompt_waiting, container, false)
        applyWaitingBackground(view)
        bindMessage(view)
        // With cancelling off, neither the back key nor an outside touch closes the dialog. Only
        // removing the fragment, as dismiss() and show() do, takes it away.
        isCancelable = false

        // 按下返回键处理
        setKeyListener()
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            Log.d("GSWaitingDialog", "show dialog")

            // 在 show 前先移除已添加的本 dialog
            if (isAdded) {
                // Removing the fragment and running the removal at once keeps super.show from
                // adding a fragment that is already added, which FragmentManager rejects.
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                manager.executePendingTransactions()
            }
            super.show(manager, tag)
        } catch (e: Exception) {
            // Failures such as showing after the activity state is saved are logged rather than
            // thrown to the caller.
            Log.e("GSWaitingDialog", "Failed to show WaitingDialog", e)
        }
    }

    companion object {
        private const val ARG_MESSAGE = "arg_message"

        /**
         * show loading dialog
         *
         */
        fun show(activity: FragmentActivity?, message: String?) {
            // Calls for a missing, finishing or destroyed activity do nothing.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }

            val fm = activity.supportFragmentManager
            val existWaitingDialog = fm.findFragmentByTag("GSWaitingDialog")
            if (existWaitingDialog is WaitingDialog) {
                // Changing the message means building a fresh instance, because the message comes
                // from arguments that are read only once.
                val dialog = create(message)
                fm.beginTransaction().remove(existWaitingDialog).commitAllowingStateLoss()
                // The old instance is removed at once so the new one does not coexist with it
                // under the same tag.
                fm.executePendingTransactions()
                dialog.show(fm, "GSWaitingDialog")
            } else {
                create(message).show(fm, "GSWaitingDialog")
            }
        }

        /** dismiss loading dialog  */
        fun dismiss(activity: FragmentActivity?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }

            val fragmentManager = activity.supportFragmentManager
            val existDialog = fragmentManager.findFragmentByTag("GSWaitingDialog")
            if (existDialog is WaitingDialog) {
                // Removing the fragment directly, with state loss allowed, works even after the
                // activity state is saved.
                fragmentManager.beginTransaction().remove(existDialog).commitAllowingStateLoss()
                fragmentManager.executePendingTransactions()
            }
        }

        /**
         * create WaitingDialog
         *
         * @param message put message
         * @return WaitingDialog
         */
        fun create(message: String?): WaitingDialog {
            // The message travels in arguments, so a recreated fragment restores it.
            val dialog = WaitingDialog()
            val bundle = Bundle().apply {
                putString(ARG_MESSAGE, message)
            }
            dialog.arguments = bundle
            return dialog
        }

        /**
         * WaitingDialog is showing
         *
         * @param activity activity
         * @return true if showin, otherwise false
         */
        fun isShowing(activity: FragmentActivity?): Boolean {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return false
            }
            val dialog = activity.supportFragmentManager.findFragmentByTag("GSWaitingDialog") as? WaitingDialog
            // A dialog that has just been shown may report false until its add transaction has
            // run.
            return dialog != null && dialog.isVisible
        }
    }
}
