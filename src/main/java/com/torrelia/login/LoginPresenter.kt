/*
 * Runs the account flows for a LoginView: guest registration, name and password login, password
 * reset by email code, external-SDK login, and sending email codes. Each login call posts to the
 * API. On success it stores a login type and the raw JSON response, then notifies the view; on
 * failure it passes the server message to the view. saveLoginData and getUid read only that stored
 * response, so they give results only after a success, and the next login replaces it. Start,
 * success and failure events are logged around each login flow.
 */
package com.torrelia.login

import com.qg.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.LoginData
import org.json.JSONObject
import java.util.HashMap

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {

    /**
     * Latest successful response, or null before any login succeeds; only its "data" string field
     * is read.
     */
    private var loginResult: JSONObject? = null
    /**
     * "1" for a guest, "13" for a name login or a reset, otherwise the external openType; it is
     * handed to SessionDataManager together with the data.
     */
    private var loginType = ""
    private var otherAccountName = ""
    private var userOpenId = ""
    private var accessToken = ""
    private var appToken = ""

    /**
     * Does nothing before a successful login; otherwise it parses the stored "data" with the
     * current login type, so the type and result must come from the same call.
     */
    fun saveLoginData() {
        loginResult?.let { data ->
            SessionDataManager.parseLoginData(data.optString("data"), loginType)
        }
    }

    fun getUid(): String {
        // Returns an empty string when there is no result, when "data" fails to parse into
        // LoginData, or when it has no user data or uid.
        val data = loginResult ?: return ""
        return try {
            Gson().fromJson(data.optString("data"), LoginData::class.java)?.userData?.uid ?: ""
        } catch (ex: Exception) {
            ""
        }
    }

    fun registerVisitor() {
        SwitchAccountEventLogger.logGuestLoginStart()
        val params = HashMap<String, String>().apply {
            // prereg=1 is added only when ActivityHelper reports pre-registration for the SDK
            // context.
            if (ActivityHelper.isPreReg(SDKImpl.getInstance().getContext())) {
                put("prereg", "1")
            }
        }

        ApiClient.post("/v1/user/registerVisitor", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Type and result are stored before the view is notified, so onLoginSuccess can
                // call saveLoginData or getUid at once.
                setLoginType("1")
                setLoginResult(result)
                SwitchAccountEventLogger.logGuestLoginSuccess()
                view()?.onLoginSuccess()
            }

            override fun onFailed(exception: SdkException) {
                SwitchAccountEventLogger.logGuestLoginFailed(exception.errorMessage)
                view()?.onLoginFailed(exception.errorMessage)
            }
        })
    }

    fun setLoginType(type: String) {
        loginType = type
    }

    fun loginByName(account: String, password: String) {
        SwitchAccountEventLogger.logEmailLoginStart()
        val params = HashMap<String, String>().apply {
            put("username", account)
            put("password", ConfigReader.encrypt(password))
            if (ActivityHelper.isPreReg(SDKImpl.getInstance().getContext())) {
                put("prereg", "1")
            }
        }

        ApiClient.post("/v1/user/loginByName", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginType("13")
                setLoginResult(result)
                SwitchAccountEventLogger.logEmailLoginSuccess()
                view()?.onLoginSuccess()
            }

            override fun onFailed(exception: SdkException) {
                SwitchAccountEventLogger.logEmailLoginFailed(exception.errorMessage)
                view()?.onLoginFailed(exception.errorMessage)
            }
        })
    }

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        SwitchAccountEventLogger.logResetPasswordStart()
        val params = HashMap<String, String>().apply {
            put("email", email)
            put("code", verifyNumber)
            put("newPassword", ConfigReader.encrypt(newPassword))
        }

        ApiClient.post("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SwitchAccountEventLogger.logResetPasswordSuccess()
                // A successful reset counts as a login: its response is stored under type 13, the
                // same as loginByName.
                setLoginType("13")
                setLoginResult(result)
                view()?.onLoginSuccess()
            }

            override fun onFailed(exception: SdkException) {
                SwitchAccountEventLogger.logResetPasswordFailed(exception.errorMessage)
                view()?.onLoginFailed(exception.errorMessage)
            }
        })
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        accountName: String?,
        accessToken: String,
        appToken: String
    ) {
        // Unlike the other flows, the login type is set before the request, so it changes even
        // when the request fails.
        loginType = openType
        this.userOpenId = userOpenId
        otherAccountName = accountName.orEmpty()
        this.accessToken = accessToken
        this.appToken = appToken

        SwitchAccountEventLogger.logThirdLoginAuthStart(openType)

        val params = HashMap<String, String>().apply {
            put("openType", openType)
            put("userOpenId", userOpenId)
            put("otherAccountName", accountName.orEmpty())
            put("access_token", accessToken)
            put("appToken", appToken)
            // Some login types send the app token under a different key
            when (openType) {
                "21" -> {
                    // For example, with appToken "t" this sends mac_key=t and an empty appToken.
                    put("mac_key", appToken)
                    put("appToken", "")
                }
                "27" -> {
                    // Type 27 does the same with code_verifier.
                    put("code_verifier", appToken)
                    put("appToken", "")
                }
                "17" -> {
                    // Type 17 keeps appToken and adds an OAuth2 marker.
                    put("oauthType", "Oauth2")
                }
            }
            if (ActivityHelper.isPreReg(SDKImpl.getInstance().getContext())) {
                put("prereg", "1")
            }
        }

        ApiClient.post("/v1/user/userLoginByOtherSdk", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginResult(result)
                SwitchAccountEventLogger.logThirdLoginAuthSuccess(openType)
                view()?.onLoginSuccess()
            }

            override fun onFailed(exception: SdkException) {
                SwitchAccountEventLogger.logThirdLoginAuthFailed(openType, exception.errorMessage)
                view()?.onLoginFailed(exception.errorMessage)
            }
        })
    }

    /**
     * Passes the email and type back to the view so it can tell which request finished.
     */
    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view()?.onCodeSent(email, type)
            }

            override fun onFailed(exception: SdkException) {
                view()?.onCodeFailed(email, type, exception.errorMessage)
            }
        })
    }

    fun setLoginResult(result: JSONObject?) {
        loginResult = result
    }

    /**
     * Callbacks arrive only while view() is non-null; a detached view misses them.
     */
    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailed(msg: String)
        fun onCodeSent(email: String, type: Int)
        fun onCodeFailed(email: String, type: Int, msg: String)
    }
}
