/*
 * Builds the parameter map for each account endpoint and hands it to ApiClient.post, which adds
 * the common fields and answers on the main thread. Password reset, registration and email binding
 * also go through the private login wrapper, so a success replaces the stored session just as a
 * login does. Other calls either pass the callback straight through or run their own parse step
 * first. Every password field is sent through ConfigReader.encrypt.
 */
package com.torrelia.login

import android.util.Log
import com.qg.gson.Gson
import com.torrora.android.sdk.http.bean.Agreement
import org.json.JSONObject

/**
 * The account calls of the SDK's server. Every login stores the session (SessionDataManager) before
 * its callback runs.
 */
object AccountApi {

    /**
     * A failure is passed through untouched and leaves the stored session as it was.
     * parseLoginData runs only on a success envelope, with the openType the caller names ("13" for
     * the email and password calls).
     */
    private fun login(path: String, params: Map<String, Any?>, openType: String, cb: ApiCallback<JSONObject>) {
        ApiClient.post(path, params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SessionDataManager.parseLoginData(result.optString("data"), openType)
                cb.onSuccess(result)
            }

            override fun onFailed(error: SdkException) = cb.onFailed(error)
        })
    }

    /**
     * sendType is the caller's number as given; verifyCode below always sends 3.
     */
    fun sendEmailCode(email: String, type: Int, cb: ApiCallback<JSONObject>) =
        ApiClient.post("/v1/user/sendMailCode", mapOf("email" to email, "sendType" to type), cb)

    /** Checks the code sent to verify the current email (type 3). */
    fun verifyCode(email: String, code: String, cb: ApiCallback<JSONObject>) =
        ApiClient.post("/v1/user/ckMailCode", mapOf("email" to email, "code" to code, "sendType" to 3), cb)

    fun loginWithPassword(account: String, password: String, cb: ApiCallback<JSONObject>) =
        login("/v1/user/loginByName", mapOf("username" to account, "password" to ConfigReader.encrypt(password)), "13", cb)

    fun loginWithEmailCode(account: String, code: String, cb: ApiCallback<JSONObject>) =
        login("/v1/user/loginByMailCode", mapOf("email" to account, "code" to code), "13", cb)

    /**
     * The token goes out as authToken. It replaces the session authToken that ApiClient puts in
     * first, because the caller's params are added to the form after the common ones.
     */
    fun loginByToken(authToken: String, openType: String, cb: ApiCallback<JSONObject>) =
        login("/v1/user/autoLogin", mapOf("authToken" to authToken, "openType" to openType), openType, cb)

    fun fetchLoginStatus(cb: ApiCallback<JSONObject>) = ApiClient.post("/v1/auth/loginStatus", null, cb)

    /**
     * Sends the stored user's uid, or an empty uid when no one is logged in. A success refreshes
     * the user-center data in SessionDataManager before the callback runs.
     */
    fun loadAccount(cb: ApiCallback<JSONObject>) = ApiClient.post(
        "/v1/auth/getUserInfo", mapOf("uid" to (SessionDataManager.userData?.uid ?: "")),
        object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SessionDataManager.parseUserCenterData(result.optString("data"))
                cb.onSuccess(result)
            }

            override fun onFailed(error: SdkException) = cb.onFailed(error)
        })

    /**
     * The answer's data goes through parseBindData, not parseLoginData.
     */
    fun bindOpenAccount(authToken: String, openType: String, cb: ApiCallback<JSONObject>) = ApiClient.post(
        "/v1/auth/bindSnsAcct", mapOf("openType" to openType, "access_token" to authToken),
        object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SessionDataManager.parseBindData(result.optString("data"))
                cb.onSuccess(result)
            }

            override fun onFailed(error: SdkException) = cb.onFailed(error)
        })

    /**
     * A successful reset is handled like a login: its data is stored as a new session under
     * openType "13".
     */
    fun resetPassword(email: String, code: String, newPassword: String, cb: ApiCallback<JSONObject>) = login(
        "/v1/user/findPassByEmail",
        mapOf("email" to email, "code" to code, "newPassword" to ConfigReader.encrypt(newPassword)), "13", cb
    )

    /**
     * code may be null; ApiClient then sends it as an empty value.
     */
    fun registerAccount(email: String, password: String, code: String?, cb: ApiCallback<JSONObject>) = login(
        "/v1/user/registerByMail",
        mapOf("email" to email, "password" to ConfigReader.encrypt(password), "code" to code), "13", cb
    )

    /**
     * unionId is sent as otherAccountName. openType is both sent to the server and used when
     * storing the session.
     */
    fun loginThirdParty(
        openType: String, userOpenId: String, unionId: String?, accessToken: String, appToken: String,
        cb: ApiCallback<JSONObject>
    ) = login("/v1/user/userLoginByOtherSdk", otherSdkParams(openType, userOpenId, unionId, accessToken, appToken), openType, cb)

    /** The fields of a third-party account; TapTap and TikTok send their extra token under their own keys. */
    fun otherSdkParams(openType: String, userOpenId: String?, name: String?, accessToken: String?, appToken: String?): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>(
            "openType" to openType, "userOpenId" to userOpenId, "otherAccountName" to name,
            "access_token" to accessToken, "appToken" to appToken
        )
        // Example: openType "21" with appToken "abc" sends mac_key=abc and an empty appToken. "27"
        // does the same under code_verifier. "17" keeps appToken and adds oauthType. Any other
        // type sends the map as built.
        when (openType) {
            "21" -> { params["mac_key"] = appToken; params["appToken"] = "" }
            "27" -> { params["code_verifier"] = appToken; params["appToken"] = "" }
            "17" -> params["oauthType"] = "Oauth2"
        }
        return params
    }

    /**
     * Not routed through login, so the stored session is kept. ApiCallback<Any> fits post's
     * ApiCallback<JSONObject> because ApiCallback is contravariant.
     */
    fun changePassword(oldPassword: String, newPassword: String, cb: ApiCallback<Any>) = ApiClient.post(
        "/v1/auth/changePassword",
        mapOf("oldPassword" to ConfigReader.encrypt(oldPassword), "newPassword" to ConfigReader.encrypt(newPassword)), cb
    )

    fun bindEmail(email: String, code: String, password: String, cb: ApiCallback<JSONObject>) = login(
        "/v1/auth/bindMail", mapOf("email" to email, "code" to code, "password" to ConfigReader.encrypt(password)), "13", cb
    )

    /**
     * Needs a code for the old address and one for the new address. The uid comes from the stored
     * user and is empty when there is none.
     */
    fun changeBindEmail(oldEmail: String, oldCode: String, newEmail: String, newCode: String, cb: ApiCallback<JSONObject>) = login(
        "/v1/auth/reBindMail",
        mapOf(
            "uid" to (SessionDataManager.userData?.uid ?: ""), "email" to oldEmail, "code" to oldCode,
            "newEmail" to newEmail, "newCode" to newCode
        ), "13", cb
    )

    /** Loads the agreement URLs into SessionDataManager.agreement. */
    fun loadAgreement() = ApiClient.post("/v1/system/agreement", null, object : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            // Only a success replaces SessionDataManager.agreement. A failure is just logged, and
            // the earlier value stays.
            SessionDataManager.agreement = Gson().fromJson(result.optString("data"), Agreement::class.java)
        }

        override fun onFailed(error: SdkException) {
            Log.w("GSAccountApi", "loadAgreement $error")
        }
    })
}
