/*
 * Shows the invite-code entry screen and passes the entered code to the hosting activity. The host
 * is captured in onAttach only if it implements InviteCodeListener, and it is held weakly, so
 * without such a host submit and close do nothing. A text watcher shows the clear icon only while
 * there is text and enables submit once the input has at least four characters. The activation
 * result later arrives as an ActionEvent on the main thread and is shown as a toast.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.gamesdk.login.InputFilterFactory
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

/**
 * 输入激活码Fragment
 */
class InviteCodeFragment : BaseFragment() {
    private var codeEdit: EditText? = null
    private var clearButton: ImageView? = null
    private var callbackRef: WeakReference<InviteCodeListener>? = null
    private fun onClearClick(v: View) {
        codeEdit?.setText("")
    }

    private fun onSubmitClick(view: View) {
        val code = codeEdit?.text.toString()
        // Ignores an empty code, so the listener only ever receives non-empty input.
        if (TextUtils.isEmpty(code)) {
            return
        }
        val callback = callbackRef?.get()
        callback?.onInviteCodeSubmit(code)
    }

    private fun onExitClick(v: View) {
        onBackPressed()
    }

    private fun initViews(root: View) {
        codeEdit = root.findViewById(R.id.et_code)
        clearButton = root.findViewById(R.id.iv_clear)
        val ibExit = root.findViewById<View>(R.id.ib_exit)
        val submitButton = root.findViewById<TextView>(R.id.tv_submit)
        ibExit?.setOnClickListener { v: View -> onExitClick(v) }
        submitButton?.setOnClickListener { v: View -> onSubmitClick(v) }
        // Filters run in array order: the factory filter first, then the 100-character cap.
        codeEdit?.setFilters(
            arrayOf<InputFilter>(
                InputFilterFactory.createFilter(),
                InputFilter.LengthFilter(100)
            )
        )
        clearButton?.setOnClickListener { v: View -> onClearClick(v) }
        codeEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if ("" != text) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.GONE
                }
                // Counts the text after filtering, so "abc" keeps submit disabled while "abcd"
                // enables it.
                submitButton?.isEnabled = (s?.length ?: 0) >= 4
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Returns true whether or not a listener is attached; closing is left to the listener.
     */
    override fun onBackPressed(): Boolean {
        val callback = callbackRef?.get()
        callback?.onClose()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteCodeListener) {
            callbackRef = WeakReference<InviteCodeListener>(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        initViews(root)
        return root
    }

    /**
     * Handles only the "action.active_invite_code" action. Success shows a fixed string resource,
     * and failure shows the event's own message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent?) {
        if (event != null) {
            if ("action.active_invite_code" == event.action) {
                if (event.isSuccess) {
                    ToastHelper.showToastById(requireActivity(), R.string.gs_user_toast_invite_code_success)
                } else {
                    ToastHelper.showToast(requireActivity(), event.message)
                }
            }
        }
    }
}
