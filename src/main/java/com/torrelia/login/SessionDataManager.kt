/*
 * Holds the current login session in a process-wide singleton and converts it into SDK-facing
 * beans. The parse methods deserialize JSON with Gson into the session fields, and the build
 * methods read those fields back out as QGUserData and QGUserBindInfo. parseLoginData fills
 * authToken and userData, which isLoggedIn, buildUserData and buildBindInfo then depend on.
 * clearSession empties the per-user fields between logins.
 */
package com.torrelia.login

import android.util.Log

import com.qg.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.Agreement
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.http.bean.LoginData
import com.torrora.android.sdk.http.bean.UserCenterData
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.innerbean.BindInfo
import com.torrora.android.sdk.model.ThirdInfoManager

/**
 * Parses API responses and stores login session data.
 * All fields are exposed via getters and setters (no public mutable fields).
 */
object SessionDataManager {

    @get:JvmName("authTokenProp")
    var authToken: String? = null
        private set
    @get:JvmName("userDataProp")
    var userData: UserData? = null
        private set
    var tips: String? = null
        private set
    @get:JvmName("userCenterDataProp")
    var userCenterData: UserCenterData? = null
        private set
    var tipsId: Long = 0
        private set
    @get:JvmName("initDataProp")
    var initData: InitData = InitData()
    /**
     * Unlike the fields above, initData has a public setter, so any caller can replace it.
     */
    var checkRealName: Boolean = false
        private set
    var entries: List<Any?> = emptyList()
    @get:JvmName("localeProp")
    var locale: String = ""
    @get:JvmName("extraDataProp")
    var extraData: String = ""
    @get:JvmName("initializedProp")
    var initialized: Boolean = false
    var roleInfo: QGRoleInfo? = null
    @get:JvmName("agreementProp")
    var agreement: Agreement? = null

    /**
     * Returns null until a login has stored userData. Inside apply, uid and openType refer to the
     * new QGUserData, so the third-party lookup uses the copied uid.
     */
    fun buildUserData(): QGUserData? {
        val ud = userData ?: return null
        return QGUserData().apply {
            setUid(ud.uid)
            setDisplayUid(ud.displayUid)
            userName = ud.username
            token = ud.token
            isGuest = ud.isGuest
            isNewUser = ud.isNewUser
            isPreReg = ud.isPreRegister
            // openType is stored as text. For example, 7 becomes "7", which triggers the
            // third-party lookup, while "1" and "13" skip it and leave otherUid and otherToken
            // unset.
            openType = ud.openType.toString()
            if (openType != "1" && openType != "13") {
                ThirdInfoManager.instance.getThirdLoginInfoByOpenType(uid, openType)?.let {
                    otherUid = it.thirdUid
                    otherToken = it.thirdAccessToken
                }
            }
        }
    }

    fun getAuthToken() = authToken
    fun getUserData() = userData
    fun getUserCenterData() = userCenterData
    fun getInitData() = initData
    fun getLocale() = locale
    fun getExtraData() = extraData
    fun isInitialized() = initialized
    fun getAgreement() = agreement

    /**
     * Both conditions must hold: a null or empty authToken counts as logged out even when userData
     * is present.
     */
    fun isLoggedIn(): Boolean = userData != null && authToken?.isNotEmpty() == true

    /**
     * Always returns a bean. Providers whose entry is null, or all of them when userData or
     * bindInfo is null, stay at QGUserBindInfo's defaults.
     */
    fun buildBindInfo(): QGUserBindInfo {
        val bindInfo = QGUserBindInfo()
        userData?.bindInfo?.let { bi ->
            bi.bindFB?.let { bindInfo.setBindFacebook(it.isBind); bindInfo.setFbAccountName(it.otherAccountName) }
            bi.bindGoogle?.let { bindInfo.setBindGoogle(it.isBind); bindInfo.setGoogleAccountName(it.otherAccountName) }
            bi.bindEmail?.let { bindInfo.setBindEmail(it.isBind); bindInfo.setEmailAccountName(it.otherAccountName) }
            bi.bindVK?.let { bindInfo.setBindVk(it.isBind); bindInfo.setVkAccountName(it.otherAccountName) }
            bi.bindPlay?.let { bindInfo.setBindPlay(it.isBind); bindInfo.setPlayAccountName(it.otherAccountName) }
            bi.bindLine?.let { bindInfo.setBindLine(it.isBind); bindInfo.setLineAccountName(it.otherAccountName) }
            bi.bindTwitter?.let { bindInfo.setBindTwitter(it.isBind); bindInfo.setTwitterAccountName(it.otherAccountName) }
            bi.bindNaver?.let { bindInfo.setBindNaver(it.isBind); bindInfo.setNaverAccountName(it.otherAccountName) }
            // The 94Hi binding sets only the flag and has no account name.
            bi.bd94hi?.let { bindInfo.setBind94Hi(it.isBind) }
            bi.bdTapTap?.let { bindInfo.setBindTapTap(it.isBind); bindInfo.setTapTapAccountName(it.otherAccountName) }
            bi.bdPPID?.let { bindInfo.setBindPPID(it.isBind); bindInfo.setPpidAccountName(it.otherAccountName) }
            bi.signApple?.let { bindInfo.setBindApple(it.isBind); bindInfo.setAppleAccountName(it.otherAccountName) }
            bi.bdTiktok?.let { bindInfo.setBindTikTok(it.isBind); bindInfo.setTiktokAccountName(it.otherAccountName) }
            bi.bdKakao?.let { bindInfo.setBindKaKao(it.isBind); bindInfo.setKakaoAccountName(it.otherAccountName) }
        }
        // The phone fields are touched only when mobile is non-null. An empty string explicitly
        // records no phone binding, with an empty number.
        userData?.mobile?.let { mobile ->
            if (mobile.isNotEmpty()) {
                bindInfo.setBindPhone(true); bindInfo.setPhoneNum(mobile)
            } else {
                bindInfo.setBindPhone(false); bindInfo.setPhoneNum("")
            }
        }
        return bindInfo
    }

    /**
     * authToken, initData, locale, extraData, agreement and initialized are left as they are.
     * isLoggedIn still turns false because userData becomes null.
     */
    fun clearSession() {
        userData = null; tips = null; userCenterData = null
        roleInfo = null; tipsId = 0; checkRealName = false
    }

    /**
     * Returns true even when Gson yields null, for example for an empty string. In that case the
     * previous userCenterData is kept, and only an exception returns false.
     */
    fun parseUserCenterData(json: String): Boolean = try {
        Gson().fromJson(json, UserCenterData::class.java)?.let { userCenterData = it }; true
    } catch (e: Exception) { Log.w("GSDataManager", "parseUserCenterData " + e.message); false }

    /**
     * New bind info is dropped when no userData is loaded, because the safe call skips the
     * assignment.
     */
    fun parseBindData(json: String) {
        try {
            Gson().fromJson(json, BindInfo::class.java)?.let { userData?.bindInfo = it }
        } catch (e: Exception) { Log.w("GSDataManager", "parseBindData " + e.message) }
    }

    /**
     * If the JSON deserializes to null, the earlier session fields stay, but the token refresh and
     * the post-processing still run and the result is true.
     */
    fun parseLoginData(dataStr: String, openType: String): Boolean = try {
        Gson().fromJson(dataStr, LoginData::class.java)?.let {
            authToken = it.authToken
            userData = it.userData
            tips = it.tips
            // A missing tipsId defaults to 0, the same value clearSession sets.
            tipsId = it.tipsId ?: 0L
            checkRealName = it.checkRealName
        }
        LastLoginManager.refreshToken(openType)
        userData?.apply {
            // The openType given by the server is replaced by the last-login record's
            // lastOpenType, read after LastLoginManager.refreshToken has run.
            this.openType = LastLoginManager.getLastLoginInfo().lastOpenType
            if (isNewUser) {
                Log.d("GSDataManager", "new User:$uid ${this.openType}")
                EventReporter.reportNewUser(uid, username, "${this.openType}")
                // The new-user listener is optional and is called only when one is registered,
                // after the event has been reported.
                if (SDKImpl.getInstance().getNewUserListener() != null) {
                    SDKImpl.getInstance().getNewUserListener().succeed(uid, username)
                }
            }
            // A null openType or authToken is saved as an empty string.
            ThirdInfoManager.instance.saveThirdLoginInfo(uid, this.openType ?: "", "", "", "", authToken ?: "")
        }
        true
    } catch (e: Exception) { Log.w("GSDataManager", "parseLoginData " + e.message); false }
}
