/*
 * Keeps third-party login records as one JSON list, serialized with Gson, under "thirdLoginInfoV2"
 * in the "gs_common_prefs" preferences, and a separate single bind record under "bindThirdInfo".
 * Nothing is cached in memory. Each public method reads the whole stored list, then searches or
 * edits it, and a change writes the full list back, so every call sees the latest stored state.
 * Records are keyed by uid: a save drops any record with the same uid and appends the new one. The
 * private constructor leaves the shared instance field as the only entry point.
 */
package com.torrora.android.sdk.model

import android.util.Log
import com.qg.gson.Gson
import com.qg.gson.reflect.TypeToken
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.ThirdLoginInfo
import com.torrora.android.sdk.utils.log.QGLog
import com.sdkcore.login.PrefsHelper
import org.json.JSONObject

class ThirdInfoManager private constructor() {

    companion object {
        @JvmField
        val instance = ThirdInfoManager()
    }

    /**
     * The result is nullable, so writers fall back to an empty list and readers return null. When
     * nothing is stored yet, the "[]" default parses to an empty list.
     */
    private fun loadThirdLoginInfoList(): MutableList<ThirdLoginInfo>? {
        val list = PrefsHelper.getString(SDKImpl.getInstance().getContext(), "gs_common_prefs", "thirdLoginInfoV2", "[]")
        // The stored list holds access and auth tokens, so its content is not logged
        QGLog.d("GSThirdLoginInfoManager", "getThirdLoginInfoList")
        return Gson().fromJson(list, object : TypeToken<MutableList<ThirdLoginInfo>>() {}.type)
    }

    /**
     * Overwrites the stored list with the given one, so the caller must pass the complete list,
     * not just the changed records.
     */
    private fun saveThirdLoginInfoList(list: MutableList<ThirdLoginInfo>?) {
        val json = Gson().toJson(list)
        Log.d("GSThirdLoginInfoManager", "saveThirdLoginInfo: ${list?.size ?: 0} items")
        PrefsHelper.putValue(SDKImpl.getInstance().getContext(), "gs_common_prefs", "thirdLoginInfoV2", json)
    }

    fun removeThirdLoginInfo(uid: String) {
        Log.d("GSThirdLoginInfoManager", "removeThirdLoginInfo: $uid")
        // toMutableList gives an editable copy of the parsed list. A null parse result becomes an
        // empty list.
        val list = loadThirdLoginInfoList()?.toMutableList() ?: mutableListOf()
        // Only the first record with this uid is removed. When the list is built only through
        // saveThirdLoginInfo, a uid appears at most once.
        val index = list.indexOfFirst { it.uid == uid }
        // When no record matches, nothing is written back.
        if (index != -1) {
            list.removeAt(index)
            saveThirdLoginInfoList(list)
        } else {
            Log.d("GSThirdLoginInfoManager", "not found third login info for $uid")
        }
    }

    fun getThirdLoginInfo(uid: String): ThirdLoginInfo? {
        return loadThirdLoginInfoList()?.find { it.uid == uid }
    }

    /**
     * Both fields must match. Saves keep at most one record per uid, so this returns null when
     * that uid's record has a different openType.
     */
    fun getThirdLoginInfoByOpenType(uid: String, openType: String): ThirdLoginInfo? {
        return loadThirdLoginInfoList()?.find { it.uid == uid && it.openType == openType }
    }

    fun saveThirdBindInfo(
        userOpenId: String?,
        otherAccountName: String?,
        openType: String,
        accessToken: String?,
        appToken: String?
    ) {
        // One bind record is kept, and each call overwrites the previous one. org.json's put with
        // a null value removes the key, so null arguments are absent from the stored JSON.
        val bindThirdInfo = JSONObject()
        bindThirdInfo.put("openType", openType)
        bindThirdInfo.put("userOpenId", userOpenId)
        bindThirdInfo.put("otherAccountName", otherAccountName)
        bindThirdInfo.put("accessToken", accessToken)
        bindThirdInfo.put("appToken", appToken)
        Log.d("GSThirdLoginInfoManager", "saveThirdBindInfo: openType=$openType")
        PrefsHelper.putValue(SDKImpl.getInstance().getContext(), "gs_common_prefs", "bindThirdInfo", bindThirdInfo.toString())
    }

    fun saveThirdLoginInfo(
        uid: String,
        openType: String,
        thirdUid: String,
        thirdAccessToken: String,
        otherAccountName: String,
        authToken: String
    ) {
        val thirdLoginInfo = ThirdLoginInfo(
            uid = uid,
            openType = openType,
            thirdUid = thirdUid,
            thirdAccessToken = thirdAccessToken,
            thirdUserName = otherAccountName,
            authToken = authToken
        )

        // Example: stored [uid 1, uid 2], then saving uid 1 gives [uid 2, new uid 1]. The latest
        // save always ends up last.
        val list = loadThirdLoginInfoList()?.toMutableList() ?: mutableListOf()
        val index = list.indexOfFirst { it.uid == thirdLoginInfo.uid }
        if (index != -1) {
            list.removeAt(index)
        }
        list.add(thirdLoginInfo)
        saveThirdLoginInfoList(list)
    }
}
