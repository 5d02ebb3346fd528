/*
 * A singleton LoginManager in which the parameter, activity-ready, activity-result and onCreate
 * callbacks are empty. The lifecycle and login-result overrides only call the interface's own
 * implementations. Its only logic is choosing which login fragment to open.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

object LoginHandler : LoginManager {

    /**
     * The incoming parameters are ignored here.
     */
    override fun onParamsReady(params: Map<String, Any?>) {
    }

    override fun onActivityReady(activity: BaseActivity) {
    }

    override fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onResume(activity: Activity?) {
        super.onResume(activity)
    }

    override fun onPause(activity: Activity?) {
        super.onPause(activity)
    }

    override fun onStop(activity: Activity?) {
        super.onStop(activity)
    }

    override fun onLoginResult(activity: Activity?, isSuccess: Boolean, message: String?) {
        super.onLoginResult(activity, isSuccess, message)
    }

    /**
     * The openNewLogin flag chooses the entry page: LoginFragment when it is set, GsMainLoginFragment
     * otherwise.
     */
    override fun createDefaultPage(): LoadingFragment {
        return if (SdkConfig.instance().openNewLogin) {
            LoginFragment()
        } else {
            GsMainLoginFragment()
        }
    }

    /**
     * Always returns GsMainLoginFragment, whatever openNewLogin says, unlike createDefaultPage.
     */
    override fun createFragment(): LoadingFragment? {
        return GsMainLoginFragment()
    }
}
