/*
 * Declares login hooks with empty default bodies, so an implementer overrides only the callbacks
 * it needs but must supply both page factories. openUserCenter and postUserCenterEvent first
 * require an activity and initialized session data. showUserCenterDialog maps a tapped menu index
 * to the user center, a community web page, customer service or binding, where some guests get a
 * bind dialog and everyone else is logged out to the login screen.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.qg.eventbus.EventBus
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.user.activity.ThirdBindActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import android.view.View

interface LoginManager {

    /**
     * 打开用户中心
     */
    fun openUserCenter(activity: Activity?) {
        // Either failure only logs one shared warning and returns, so nothing is launched and the
        // float view is left as it was.
        if (activity == null || !SessionDataManager.isInitialized()) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }

        UserCenterActivity.launch(activity)
        SDKImpl.getInstance().updateFloatView(activity)
    }

    /**
     * 显示用户中心Dialog
     */
    fun showUserCenterDialog(activity: Activity) {
        // With the user-center switch off in SdkConfig, no dialog appears and none of the actions
        // below can run.
        if (!SdkConfig.get().isUserCenterEnabled) {
            return
        }

        DialogManager.show(object : DialogItemListener {
            override fun onItemClick(v: View, index: Short) {
                // The Short index is widened to Int; values other than 1 to 4 match no branch and
                // do nothing. Each branch acts on SDKImpl's current activity.
                when (index.toInt()) {
                    // 用户中心
                    1 -> {
                        QuickGameManager.getInstance()
                            .enterUserCenter(
                                SDKImpl.getInstance()
                                    .activity
                            )
                    }

                    // 社区链接
                    2 -> {
                        WebActivity.start(
                            SDKImpl.getInstance().activity,
                            "", SDKImpl.facebookCommunityLink
                        )
                    }

                    // 客服
                    3 ->
                        CallbackRegistry.getCustomerServiceCallback().onCustomerServiceClicked()

                    // 绑定
                    4 -> {
                        if (SessionDataManager.getUserData() != null) {
                            val userData = SessionDataManager.getUserData()!!
                            // Only a guest whose init data enables guestShowBind gets the bind
                            // dialog, and the return skips the logout; a non-guest, or null user
                            // data, falls through to logoutToLoginScreen.
                            if (userData.isGuest && SessionDataManager.getInitData().productConfig
                                    .guestShowBind
                            ) {
                                ThirdBindDialog(
                                    SDKImpl.getInstance().activity,
                                    true, BindCallback()
                                ).show()
                                return
                            }

                        }
                        SDKImpl.getInstance().logoutToLoginScreen(SDKImpl.getInstance().activity)

                    }
                }
            }
        })
    }

    /**
     * 发送用户中心事件
     */
    fun postUserCenterEvent(activity: Activity?) {
        if (activity == null || !SessionDataManager.isInitialized()) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }

        // Only posts a CloseEvent on the default EventBus; the effect depends on its subscribers.
        EventBus.getDefault().post(UserCenterActivity.CloseEvent())
    }

    /**
     * 打开第三方绑定页面
     */
    fun openThirdBind(activity: Activity, isSilence: Boolean, loginOpenType: String) {
        // A silent bind shows no toasts or error dialogs.
        ThirdBindActivity.start(activity, loginOpenType, !isSilence)
    }

    /** Login types and settings from the init data (InitData.checkLoginTypes). */
    fun onParamsReady(params: Map<String, Any?>) {
    }

    /**
     * Like the hooks below, it does nothing unless overridden.
     */
    fun onActivityReady(activity: BaseActivity) {
    }

    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onCreate(activity: Activity) {
    }

    fun onResume(activity: Activity?) {
    }

    fun onPause(activity: Activity?) {
    }

    fun onStop(activity: Activity?) {
    }

    fun onLoginResult(activity: Activity?, isSuccess: Boolean, message: String?) {
    }

    /** The first page of the login screen. */
    fun createDefaultPage(): LoadingFragment

    /** The full login page, opened from a page that has no email form. */
    fun createFragment(): LoadingFragment?
}
