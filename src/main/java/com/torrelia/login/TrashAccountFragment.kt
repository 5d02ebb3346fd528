/*
 * Shows the confirmation screen for trashing the user's account. The confirm button is enabled
 * only while the typed input equals a confirmation string resource. Tapping confirm shows a
 * loading state and asks the presenter to make the request. The presenter then calls back
 * onTrashSuccess or onTrashFailed, and both hide the loading state, show a toast and end the flow
 * through listener. listener is lateinit, so it must be assigned before cancel is tapped or a
 * result arrives, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.torrelia.login

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.text.Editable
import android.text.TextWatcher
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

class TrashAccountFragment :
    BaseMvpFragment<TrashAccountPresenter.TrashAccountView, TrashAccountPresenter>(),
    TrashAccountPresenter.TrashAccountView {

    /** Set by the host before the fragment is shown. */
    lateinit var listener: OnFinishListener

    companion object

    /**
     * Holds the fragment's root view and looks up the confirm button again on every edit instead
     * of caching it.
     */
    private class AccountInputWatcher(private val v: View) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            val confirmBtn = v.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
            confirmBtn?.let {
                // Enabled only while the input matches the confirmation text exactly
                it.isEnabled = s != null && s.toString() == SDKImpl.getInstance().getContext()
                    .getString(R.string.gs_user_hint_account_trash_input)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun initData() {
    }

    override fun initViews(view: View) {
        Log.d("GSTrashAccountConfirm", "initView")
        val confirmBtn = view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        // The loading state begins here and ends only in onTrashSuccess or onTrashFailed.
        confirmBtn?.setOnClickListener {
            showLoading()
            Log.d("GSTrashAccountConfirm", "request api")
            presenter.requestTrashAccount()
        }
        val cancelBtn = view.findViewById<Button>(R.id.hw_btn_destroy_account_no)
        cancelBtn?.setOnClickListener { listener.onFinish() }

        val inputEt = view.findViewById<EditText>(R.id.et_input)
        // Until the first edit, the confirm button keeps whatever enabled state the layout
        // defines.
        inputEt?.addTextChangedListener(AccountInputWatcher(view))
    }

    override fun createPresenter(): TrashAccountPresenter {
        // The presenter is given this fragment as its view, which is how the two result callbacks
        // below are reached.
        return TrashAccountPresenter(this)
    }

    override fun onTrashSuccess() {
        hideLoading()
        // The toast and logoutToLoginScreen run only while an activity is attached. listener.onFinish below runs
        // either way.
        activity?.let {
            ToastHelper.showToast(
                it,
                SDKImpl.getInstance().getContext().getString(R.string.gs_user_toast_account_trash_success)
            )
            SDKImpl.getInstance().logoutToLoginScreen(it)
        }
        listener.onFinish()
    }

    override fun onTrashFailed(code: Int, msg: String) {
        Log.d("GSTrashAccountConfirm", "trashAccountFail $msg")
        hideLoading()
        // Messages for error code 40082 go through the HTML toast
        if (code == 40082) {
            // requireActivity throws IllegalStateException when the fragment is detached, unlike
            // the activity?.let check in onTrashSuccess.
            ToastHelper.showHtmlToast(requireActivity(), msg)
        } else {
            ToastHelper.showToast(requireActivity(), msg)
        }
        // Runs after either toast, so the host is told the flow has finished whether the request
        // failed with 40082 or with any other code.
        listener.onFinish()
    }

    interface OnFinishListener {
        fun onFinish()
    }
}
