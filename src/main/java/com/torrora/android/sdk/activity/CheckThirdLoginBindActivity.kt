/*
 * Runs a third-party sign-in only to learn which account the user picks, then compares that
 * account with the stored bind record and reports the outcome. onCreate picks the provider from
 * the "type" extra: "6" uses FacebookManager and "8" uses GoogleLoginManager. Both share one
 * BindCheckCallback. onActivityResult passes every result to both helpers. Each callback branch
 * dismisses loading and finishes the activity before notifying the listener from CallbackRegistry,
 * so the listener never sees this activity still open.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.FacebookManager
import com.torrelia.login.GoogleLoginManager
import com.torrelia.login.LoginCallback
import com.torrelia.login.SessionDataManager

class CheckThirdLoginBindActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The type string picks the provider in onCreate; any value other than "6" or "8" makes
         * the activity finish at once without telling the listener anything.
         */
        fun start(activity: Activity, type: String) {
            val intent = Intent(activity, CheckThirdLoginBindActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    private val loginHelper = FacebookManager()
    /**
     * Built lazily so the callback holds this activity; the Facebook and Google paths get the same
     * instance.
     */
    private val callback by lazy { BindCheckCallback(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading indicator stays up until onActivityResult or one of the callback branches
        // dismisses it.
        showLoading("")
        when (intent.getStringExtra("type")) {
            "6" -> {
                loginHelper.init(callback)
                loginHelper.login(this)
            }
            "8" -> {
                GoogleLoginManager.signIn(this, callback)
            }
            else -> finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        // Every result goes to both helpers, whichever provider onCreate started.
        loginHelper.handleActivityResult(requestCode, resultCode, data)
        GoogleLoginManager.handleActivityResult(
            this, requestCode, resultCode,
            data
        )
    }

    private class BindCheckCallback(
        private val activity: CheckThirdLoginBindActivity
    ) : LoginCallback() {

        override fun onCancel(openType: String) {
            super.onCancel(openType)
            activity.dismissLoading()
            activity.finish()
            CallbackRegistry.getCheckThirdLoginListener()?.onCancel()
        }

        override fun onError(openType: String, msg: String) {
            super.onError(openType, msg)
            activity.dismissLoading()
            activity.finish()
            CallbackRegistry.getCheckThirdLoginListener()?.onError(msg)
        }

        /**
         * Picks the bind entry that matches openType; for example, openType "8" selects
         * bindInfo.bindGoogle. It counts as the same account only when that entry is bound and its
         * buid equals openId. A null userData or bindInfo, an unlisted type or an unbound entry
         * all end in onAnotherAccount.
         */
        override fun onBindStatusChecked(openId: String?, openToken: String?, unionId: String?, openKey: String?, openType: String?) {
            super.onBindStatusChecked(openId, openToken, unionId, openKey, openType)
            activity.dismissLoading()
            activity.finish()
            val userData = SessionDataManager.userData
            val bindItem = userData?.bindInfo?.let {
                when (openType) {
                    "13" -> it.bindEmail
                    "6" -> it.bindFB
                    "11" -> it.bindLine
                    "8" -> it.bindGoogle
                    "10" -> it.bindTwitter
                    "17" -> it.bindPlay
                    else -> null
                }
            }
            if (bindItem?.isBind == true &&
                bindItem.buid == openId//说明是同一个账号
            ) {
                CallbackRegistry.getCheckThirdLoginListener()?.onSameAccount()
            } else {//其他账号
                CallbackRegistry.getCheckThirdLoginListener()?.onAnotherAccount()
            }
        }
    }
}
