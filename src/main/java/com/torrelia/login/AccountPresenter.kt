/*
 * Drives the account screens: each public method starts one AccountApi or ApiClient request and
 * turns its asynchronous ApiCallback result into calls on the attached AccountView. Most flows
 * call a LoadingDialog show method before the request, then close it in the callback with the
 * matching dismiss method on success or its WithError variant on failure. Registration and
 * third-party login use private callback classes that keep a reference to the presenter plus the
 * extra value they need once the reply arrives. Every view call goes through the nullable view, so
 * with no view attached the result only reaches the dialog.
 */
package com.torrelia.login

import android.text.TextUtils
import com.qg.eventbus.EventBus
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject

/**
 * 账户 MVP Presenter，处理登录、注册、第三方登录、验证码等业务
 */
class AccountPresenter(view: AccountView) : BasePresenter<AccountPresenter.AccountView>(view) {

    /**
     * onSuccess and onError serve account loading, password login, reset, registration and
     * third-party login; bind failures use onBindError, and verification-code replies use the two
     * code methods.
     */
    interface AccountView {
        fun onSuccess()
        fun onError(message: String?)
        fun onBindError(message: String?)
        fun onCodeSent(account: String?, type: Int)
        fun onCodeError(account: String?, type: Int, message: String?)
    }

    /** 加载账号信息（带 Loading） */
    fun loadAccount() {
        // The dialog is opened before the request starts; each callback branch below closes it,
        // passing the error message on failure.
        LoadingDialog.showLoadAccount()
        AccountApi.loadAccount(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingDialog.dismissLoadAccount()
                view?.onSuccess()
            }

            override fun onFailed(e: SdkException) {
                LoadingDialog.dismissLoadAccountWithError(e.errorMessage)
                view?.onError(e.errorMessage)
            }
        })
    }

    /** 绑定第三方账号（带 Loading） */
    fun bindOpenAccount(authToken: String, openType: String) {
        LoadingDialog.showBind()
        AccountApi.bindOpenAccount(authToken, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingDialog.dismissBind()
                view?.onSuccess()
            }

            override fun onFailed(e: SdkException) {
                LoadingDialog.dismissBindWithError(e.errorMessage)
                // Bind failures go to onBindError rather than onError, so the view can handle them
                // apart from the other failures.
                view?.onBindError(e.errorMessage)
            }
        })
    }

    /** 激活邀请码 */
    fun activatePlayer(code: String) {
        val params = HashMap<String, String>()
        params["activeCode"] = code
        // With no user data the uid falls back to an empty string, so the request is still sent
        // instead of stopping here.
        params["uid"] = SessionDataManager.getUserData()?.uid ?: ""
        // Unlike the login flows, this request shows no loading dialog.
        ApiClient.post("/v1/auth/activePlayer", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSuccess()
            }

            override fun onFailed(e: SdkException) {
                // Failure does not reach the view; it is posted on the default EventBus as an
                // ActionEvent, so only its subscribers learn of it.
                EventBus.getDefault().post(ActionEvent("action.active_invite_code", e.errorMessage))
            }
        })
    }

    /** 发送邮箱验证码 */
    fun sendVerifyCode(email: String, type: Int) {
        // The email and type are passed back in both outcomes, so the view can match a reply to
        // the request that caused it.
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onCodeSent(email, type)
            }

            override fun onFailed(e: SdkException) {
                view?.onCodeError(email, type, e.errorMessage)
            }
        })
    }

    /** 密码登录（带 Loading） */
    fun loginWithPassword(account: String, password: String) {
        LoadingDialog.showPasswordLogin()
        AccountApi.loginWithPassword(account, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingDialog.dismissPasswordLogin()
                view?.onSuccess()
            }

            override fun onFailed(e: SdkException) {
                LoadingDialog.dismissPasswordLoginWithError(e.errorMessage)
                view?.onError(e.errorMessage)
            }
        })
    }

    /** 重置密码 */
    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        // No loading dialog here; the result uses the same onSuccess and onError as the login
        // flows.
        AccountApi.resetPassword(email, verifyNumber, newPassword, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSuccess()
            }

            override fun onFailed(e: SdkException) {
                view?.onError(e.errorMessage)
            }
        })
    }

    /** 注册账号（带 Loading） */
    fun registerAccount(email: String, password: String, verifyCode: String?, openPage: String?) {
        LoadingDialog.showRegister()
        // The callback object keeps openPage, so the page can be opened once registration
        // succeeds.
        AccountApi.registerAccount(
            email, password, verifyCode,
            SaveAccountCallback(this, openPage)
        )
    }

    /** 第三方登录（带 Loading） */
    fun loginThirdParty(openType: String, userOpenId: String, unionId: String?, accessToken: String, appToken: String) {
        LoadingDialog.showThirdPartyLogin(openType)
        AccountApi.loginThirdParty(
            openType, userOpenId, unionId, accessToken, appToken,
            ThirdPartyCallback(this, openType)
        )
    }

    /** 注册回调，成功后若指定了页面则打开该页面 */
    private class SaveAccountCallback(
        private val presenter: AccountPresenter,
        private val openPage: String?
    ) : ApiCallback<JSONObject> {

        override fun onSuccess(result: JSONObject) {
            handleResult()
        }

        override fun onFailed(e: SdkException) {
            LoadingDialog.dismissRegisterWithError(e.errorMessage)
            presenter.view?.onError(e.errorMessage)
        }

        /**
         * Closes the register dialog, then opens openPage when present, then notifies the view.
         * TextUtils.isEmpty is true for both null and an empty string, so openPage!! is reached
         * only with a non-null value.
         */
        private fun handleResult() {
            LoadingDialog.dismissRegister()
            if (!TextUtils.isEmpty(openPage)) {
                // The context comes from the SDK singleton rather than the view, so the presenter
                // needs no context of its own.
                val context = SDKImpl.getInstance().getContext()
                ActivityHelper.showAccount(context, openPage!!)
            }
            presenter.view?.onSuccess()
        }
    }

    /** 第三方登录回调 */
    private class ThirdPartyCallback(
        private val presenter: AccountPresenter,
        private val openType: String
    ) : ApiCallback<JSONObject> {

        override fun onSuccess(result: JSONObject) {
            handleResult()
        }

        override fun onFailed(e: SdkException) {
            // openType is passed to both dismiss calls, matching the showThirdPartyLogin(openType)
            // call made before the request.
            LoadingDialog.dismissThirdPartyLoginWithError(openType, e.errorMessage)
            presenter.view?.onError(e.errorMessage)
        }

        private fun handleResult() {
            LoadingDialog.dismissThirdPartyLogin(openType)
            presenter.view?.onSuccess()
        }
    }
}
