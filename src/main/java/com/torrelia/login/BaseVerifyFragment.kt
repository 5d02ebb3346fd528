/*
 * Gives login fragments a shared setup order and a loading dialog. onCreateView inflates the
 * layout from getLayoutId and passes the root to initViews, then onViewCreated calls initData, so
 * subclasses can rely on views being bound before data work starts. showLoading and hideLoading
 * post WaitingDialog calls to the activity's UI thread, return early while the fragment is
 * detached, and log failures instead of throwing.
 */
package com.torrelia.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseVerifyFragment : BaseFragment(), LoadingView {
    abstract fun getLayoutId(): Int
    abstract fun initViews(root: View)
    abstract fun initData()
    fun showLoading(message: String? = null) {
        if (!isAdded || activity == null) {
            return
        }
        // Returns early while a dialog is already up, so a second call adds no new dialog and does
        // not change the shown message.
        if (WaitingDialog.isShowing(requireActivity())) {
            return
        }
        requireActivity().runOnUiThread(Runnable { showLoadingOnUi(message) })
    }

    fun hideLoading() {
        if (!isAdded || activity == null) {
            return
        }
        requireActivity().runOnUiThread(Runnable { hideLoadingOnUi() })
    }

    private fun showLoadingOnUi(message: String?) {
        try {
            WaitingDialog.show(requireActivity(), message)
        } catch (e: Throwable) {
            Log.e("BaseFragmentV2", "showLoading " + e.message)
        }
    }

    private fun hideLoadingOnUi() {
        try {
            WaitingDialog.dismiss(requireActivity())
        } catch (e: Throwable) {
            Log.e("BaseFragmentV2", "dismissLoading " + e.message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutId(), container, false)
        initViews(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
}
