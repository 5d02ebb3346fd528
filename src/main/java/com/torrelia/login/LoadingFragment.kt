package com.torrelia.login

import android.util.Log

abstract class LoadingFragment : BaseFragment() {

    /**
     * 显示等待对话框
     * @param message 显示信息
     */
    fun showWaitingDialog(message: String?) {
        Log.d(javaClass.simpleName, "showWaitingDialog")
        // After detach, activity is null and the dialog has no window to attach to.
        if (isAdded) {
            activity?.let { WaitingDialog.show(it, message) }
        }
    }

    /**
     * 隐藏等待对话框
     */
    fun hideWaitingDialog() {
        if (isAdded) {
            activity?.let { WaitingDialog.hide(it) }
        }
    }

    var loadingDialog: LoadingDialog? = null
}
