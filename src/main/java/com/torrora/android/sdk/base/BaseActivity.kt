/*
 * Base screen for the SDK's activities. Around super.onCreate it applies the current language and
 * the immersive system-bar settings, then registers with the EventBus and installs a back
 * callback. A back press goes first to onBackPressedHandled and BackGuard, and only otherwise
 * continues to the next handler. Login and logout events close every registered instance. The
 * finishWith helpers set a result code, plus optional error extras, before calling finish.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.sdkcore.login.BackGuard
import com.torrelia.login.ImmersiveMode
import com.torrelia.login.LanguageUtil
import com.torrelia.login.ActionEvent
import com.torrelia.login.SdkConfig
import com.torrelia.login.ToastHelper
import com.torrelia.login.WaitingDialog

abstract class BaseActivity : FragmentActivity() {

    /**
     * Created in onCreate and lateinit, so it must not be read before onCreate has run.
     */
    private lateinit var backCallback: OnBackPressedCallback

    companion object {
        private const val TAG = "GSBaseAct"
        const val KEY_ERROR_CODE = "error_code"
        const val KEY_ERROR_MSG = "error"
        /**
         * Result code for failure, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val RESULT_FAILED = -100

        private fun showLoadingInternal(activity: BaseActivity, message: String?) {
            // Any Throwable from WaitingDialog is logged under TAG and swallowed, so callers of
            // showLoading or dismissLoading never see it.
            try {
                WaitingDialog.show(activity, message)
            } catch (e: Throwable) {
                android.util.Log.e(TAG, "showLoading ${e.message}")
            }
        }

        private fun dismissLoadingInternal(activity: BaseActivity) {
            try {
                WaitingDialog.dismiss(activity)
            } catch (e: Throwable) {
                android.util.Log.e(TAG, "dismissLoading ${e.message}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the language is applied before the framework's own
        // creation work.
        LanguageUtil.applyCurrentLanguage(this)
        super.onCreate(savedInstanceState)
        ImmersiveMode.extendIntoSystemBars(this)
        ImmersiveMode.hideStatusBar(this)
        if (SdkConfig.instance.hideNavBar) {
            Log.d(TAG, "hideNavBar")
            ImmersiveMode.hideNavigationBar(this)
        }

        // Unregistered in onDestroy, where the isRegistered check guards the case where this
        // instance is no longer registered.
        EventBus.getDefault().register(this)
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                var isHandled = onBackPressedHandled()
                // If neither the subclass nor BackGuard takes the press, this callback disables
                // itself and re-dispatches. The press then reaches the next enabled callback or
                // the default behaviour, which finishes the activity.
                if (!isHandled && !BackGuard.isBlocked(this@BaseActivity)) {
                    this.setEnabled(false)
                    this@BaseActivity.onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        this.onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /**
     * 子类可以重写此方法来决定是否拦截返回事件。
     * 如果重写此方法返回 true，则会拦截返回事件。
     * 子类需要重写些方法来处理返回事件。
     * @return 是否已处理返回事件。默认：否
     */
    open fun onBackPressedHandled() : Boolean {

        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: ActionEvent) {
        // Each registered instance receives these events on the main thread, so a login or a
        // logout closes every open BaseActivity screen.
        if (event.action == "action.logout") {
            finish()
        }
        if (event.action == "action.login") {
            finish()
        }
    }

    protected open fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    protected open fun showToast(message: String?) {
        ToastHelper.showToast(this, message)
    }

    protected open fun showLongToast(message: String?) {
        ToastHelper.showToast(this, message)
    }

    fun showLoading() {
        showLoading("")
    }

    fun showLoading(message: String?) {
        // Posted with runOnUiThread, so these methods may be called from any thread while the
        // dialog work runs on the UI thread.
        runOnUiThread {
            showLoadingInternal(this@BaseActivity, message)
        }
    }

    fun dismissLoading() {
        runOnUiThread {
            dismissLoadingInternal(this@BaseActivity)
        }
    }

    fun dismissLoadingDelayed() {
        dismissLoading()
    }

    open fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    open fun finishWithOK(data: Intent?) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    open fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    open fun finishWithFail() {
        setResult(RESULT_FAILED)
        finish()
    }

    open fun finishWithFail(result: Intent) {
        setResult(RESULT_FAILED, result)
        finish()
    }

    /**
     * Only the message extra is set here and KEY_ERROR_CODE is absent, so whoever reads the result
     * gets its own default for the code.
     */
    open fun finishWithFail(msg: String?) {
        val result = Intent()
        result.putExtra(KEY_ERROR_MSG, msg)
        finishWithFail(result)
    }

    open fun finishWithFail(code: Int, msg: String?) {
        val result = Intent()
        result.putExtra(KEY_ERROR_CODE, code)
        result.putExtra(KEY_ERROR_MSG, msg)
        finishWithFail(result)
    }
}
