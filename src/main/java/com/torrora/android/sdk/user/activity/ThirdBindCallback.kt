/*
 * Receives the outcome of each provider sign-in started by ThirdBindActivity and applies it to
 * that activity. Cancel ends the activity with -1 and error ends it with -4, each showing a toast
 * first when toasts are on. Success keeps the activity open behind a loading view and hands the
 * credentials to the presenter to bind.
 */
package com.torrora.android.sdk.user.activity

import com.torrelia.login.LoginCallback
import com.torrelia.login.ToastHelper
import com.torrora.android.sdk.R

class ThirdBindCallback(private val activity: ThirdBindActivity) : LoginCallback() {
    override fun onStart() {}

    override fun onCancel(openType: String) {
        if (ThirdBindActivity.isShowToast(activity)) {
            ToastHelper.showToast(
                activity,
                activity.getString(R.string.gs_user_toast_bind_cancel)
            )
        }
        ThirdBindActivity.deliverResult(activity, -1, "user cancel")
    }

    override fun onError(openType: String, message: String) {
        if (ThirdBindActivity.isShowToast(activity)) {
            ToastHelper.showToast(
                activity,
                activity.getString(R.string.gs_user_toast_bind_failed) + " " + message
            )
        }
        ThirdBindActivity.deliverResult(activity, -4, message)
    }

    override fun onSuccess(
        uid: String?,
        userName: String?,
        accessToken: String?,
        appToken: String?,
        openType: String?
    ) {
        activity.showLoading()
        val presenter = ThirdBindActivity.getPresenter(activity)
        // The arguments are reordered to the presenter's order: openType moves to third place,
        // followed by the two tokens.
        presenter.bindAccount(uid, userName, openType, accessToken, appToken)
    }
}
