/*
 * Fragment base class that shows and hides a waiting dialog on its host activity; both calls do
 * nothing while the fragment is not added.
 */
package com.torrelia.login

import android.util.Log
import androidx.fragment.app.FragmentActivity

abstract class LoadingFragment : BaseFragment() {

    /**
     * 显示等待对话框
     * @param message 显示信息
     */
    fun showWaitingDialog(message: String?) {
        Log.d(javaClass.simpleName, "showWaitingDialog")
        if (isAdded) {
            // The host must be a FragmentActivity, or the cast throws.
            activity?.let { WaitingDialog.show(it as FragmentActivity, message) }
        }
    }

    /**
     * 隐藏等待对话框
     */
    fun hideWaitingDialog() {
        if (isAdded) {
            activity?.let { WaitingDialog.dismiss(it as FragmentActivity) }
        }
    }

    var loadingDialog: LoadingDialog? = null
}
