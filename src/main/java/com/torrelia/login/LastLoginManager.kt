/*
 * Keeps the last-login record, with its token, user name, open type and history of account names,
 * in one shared LastLoginInfo. It is read from storage on first access and written back after
 * every change. Each method below changes that instance and then calls saveLastLoginInfo, which
 * writes lastInfo.toString().
 */
package com.torrelia.login

import android.util.Log
import com.qg.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo
import com.torrora.android.sdk.utils.log.QGLog

/**
 * 最后一次登录信息管理
 */
object LastLoginManager {

    /**
     * Blank stored text or JSON that fails to parse gives an empty LastLoginInfo; the exception is
     * printed, not thrown.
     */
    private val lastInfoHolder: Lazy<LastLoginInfo> = lazy {
        val json = ActivityHelper.readLastLogin(SDKImpl.getInstance().getContext())
        if (json.isNullOrBlank()) {
            LastLoginInfo()
        } else {
            try {
                val lastInfo = Gson().fromJson(json, LastLoginInfo::class.java)
                // If a token exists but the user name is empty, the first history entry is used,
                // or "" when the history is empty.
                if (lastInfo.lastAuthToken.isNotEmpty() && lastInfo.lastUserName.isEmpty()) {
                    lastInfo.lastUserName = lastInfo.historyAccount.firstOrNull() ?: ""
                }
                lastInfo
            } catch (e: Exception) {
                e.printStackTrace()
                LastLoginInfo()
            }
        }
    }

    /**
     * 保存数据
     */
    fun saveLastLoginInfo() {
        val lastInfo = getLastLoginInfo()
        QGLog.d("GSLastManager", "saveLastLoginInfo: $lastInfo")
        // The reader parses this text as JSON, so LastLoginInfo.toString() must produce JSON that
        // Gson can read.
        ActivityHelper.writeLastLogin(SDKImpl.getInstance().getContext(), lastInfo.toString())
    }

    /**
     * 获取最后一次登录的信息
     */
    fun getLastLoginInfo(): LastLoginInfo = lastInfoHolder.value

    /**
     * 删除username数据
     */
    fun removeAccount(nameToDelete: String) {
        val lastInfo = getLastLoginInfo()
        // The token is cleared only when the removed name is the current user; lastUserName itself
        // is kept.
        if (lastInfo.lastUserName == nameToDelete) {
            lastInfo.lastAuthToken = ""
        }
        lastInfo.historyAccount.remove(nameToDelete)
        saveLastLoginInfo()
    }

    /**
     * 清除登录信息
     */
    fun clearLastLogin() {
        val lastInfo = getLastLoginInfo()
        lastInfo.lastAuthToken = ""
        lastInfo.lastUserName = ""
        saveLastLoginInfo()
    }

    /**
     * 更新缓存中的token
     */
    fun refreshToken(openType: String) {
        // When no one is logged in, nothing is changed or saved.
        if (!SessionDataManager.isLoggedIn()) {
            Log.d("GSLastManager", "is not Login")
            return
        }
        val lli = getLastLoginInfo()
        // An empty openType marks an auth login and keeps the previous lastOpenType, falling back
        // to the session's type only when that is empty too.
        lli.authLogin = openType.isNullOrEmpty()
        lli.lastOpenType = if (openType.isNullOrEmpty()) {
            if (lli.lastOpenType.isNullOrEmpty()) {
                SessionDataManager.userData?.openType ?: ""
            } else {
                lli.lastOpenType
            }
        } else {
            openType
        }
        lli.lastAuthToken = SessionDataManager.authToken ?: ""
        // If userData or username is null, the name and history stay as they were, but the token
        // is still saved.
        SessionDataManager.userData?.apply {
            username?.let {
                lli.lastUserName = it
                if (lli.historyAccount.isEmpty()) {
                    lli.historyAccount.add(it)
                } else {
                    // The history is most-recent-first. Removing the name and then inserting it at
                    // 0 moves it to the front without a duplicate: [a, b, c] with b becomes [b, a,
                    // c].
                    lli.historyAccount.remove(it)
                    lli.historyAccount.add(0, it)
                }
                // The history is capped at 10 names; the oldest names beyond that are dropped.
                if (lli.historyAccount.size > 10) {
                    lli.historyAccount.subList(10, lli.historyAccount.size).clear()
                }
            }
        }
        QGLog.d("GSLastManager", "refreshToken: $lli")
        saveLastLoginInfo()
    }

}
