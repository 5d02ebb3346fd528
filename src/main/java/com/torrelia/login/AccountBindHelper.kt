/*
 * Routes account bind and unbind requests for login types to SDK screens, and turns the results of
 * those screens into callbacks. The entry methods store the caller's listener in CallbackRegistry
 * and then start a bind, unbind or check screen. The "13" type goes to the email screen or is
 * answered at once. When a screen finishes, handleBindResult or handleUnbindResult reads its
 * result intent and reports both the outcome and the current bind info through
 * CallbackRegistry.userBindCallback. launchBindForType reads the current bind state of a type to
 * choose between binding and unbinding.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent

import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.UserBindResult
import com.torrora.android.sdk.innerbean.toMap
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.CheckThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.ThirdBindActivity
import com.torrora.android.sdk.user.activity.ThirdUnBindActivity

object AccountBindHelper {

    /**
     * Maps the result code of an unbind screen to an unbind result and then a bind info change.
     * The uid and bind info are read from SessionDataManager before either callback runs. A result
     * code that matches no branch produces no callback at all.
     */
    fun handleUnbindResult(resultCode: Int, data: Intent?) {
        val openType = data?.getStringExtra("loginType") ?: ""
        val uid = SessionDataManager.getUserData()?.uid
        val bindInfo = SessionDataManager.buildBindInfo()

        when (resultCode) {
            Activity.RESULT_OK -> {
                CallbackRegistry.userBindCallback.onUnbindResult(
                    UserBindResult.ok(openType, null, null, null)
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, true, bindInfo)
            }
            // -100 marks a failed unbind
            BaseActivity.RESULT_FAILED -> {
                // With a null intent the nullable Int becomes the text "null". With the extra
                // absent it becomes "-1".
                val errorCode = data?.getIntExtra("error_code", -1).toString()
                val errorMsg = data?.getStringExtra("error") ?: ""
                CallbackRegistry.userBindCallback.onUnbindResult(
                    UserBindResult.failed(openType, errorCode, errorMsg)
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, false, bindInfo)
            }
            Activity.RESULT_CANCELED -> {
                CallbackRegistry.userBindCallback.onUnbindResult(
                    UserBindResult.canceled(openType)
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, false, bindInfo)
            }
        }
    }

    /**
     * Follows the same flow as handleUnbindResult, but for bind results. On success it also
     * reports the bound account's name and the buid stored for this login type.
     */
    fun handleBindResult(resultCode: Int, data: Intent?) {
        val openType = data?.getStringExtra("loginType") ?: ""
        val uid = SessionDataManager.getUserData()?.uid
        val bindInfo = SessionDataManager.buildBindInfo()

        when (resultCode) {
            Activity.RESULT_OK -> {
                val nickName = data?.getStringExtra("bindAccountName") ?: ""
                // Looks up the bind entry keyed by the login type. With no user data or no
                // matching entry, buid is passed as null.
                val bindItem = SessionDataManager.getUserData()?.bindInfo?.toMap()?.get(openType)
                CallbackRegistry.userBindCallback.onBindResult(
                    UserBindResult.ok(openType, nickName, bindItem?.buid, "")
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, true, bindInfo)
            }
            // -100 marks a failed bind
            BaseActivity.RESULT_FAILED -> {
                val errorCode = data?.getIntExtra("error_code", -1).toString()
                val errorMsg = data?.getStringExtra("error") ?: ""
                CallbackRegistry.userBindCallback.onBindResult(
                    UserBindResult.failed(openType, errorCode, errorMsg)
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, false, bindInfo)
            }
            Activity.RESULT_CANCELED -> {
                CallbackRegistry.userBindCallback.onBindResult(
                    UserBindResult.canceled(openType)
                )
                CallbackRegistry.userBindCallback.onBindInfoChanged(uid, false, bindInfo)
            }
        }
    }

    /**
     * The listener is registered before the screen starts so that the screen can report back
     * through CallbackRegistry.
     */
    fun checkThirdBind(activity: Activity, openType: String, listener: CheckThirdBindListener) {
        CallbackRegistry.checkThirdBindListener = listener
        CheckThirdBindHelpActivity.start(activity, openType)
    }

    fun bindAccount(
        activity: Activity,
        loginOpenType: String,
        needCheckThirdBind: Boolean,
        listener: UserBindListener
    ) {
        // The listener is stored even when the email branch below answers directly, and it
        // replaces any earlier listener.
        CallbackRegistry.userBindListener = listener

        // "13" is the email login type
        if (loginOpenType == "13") {
            val isBound = SessionDataManager.getUserData()?.bindInfo?.bindEmail?.isBind
            if (isBound == true) {
                // Answers synchronously with RESULT_CANCELED, and no screen is shown.
                listener.onResult(Activity.RESULT_CANCELED, "already bound")
            } else {
                BindEmailActivity.start(activity)
            }
        } else {
            ThirdBindActivity.start(activity, loginOpenType, needCheckThirdBind)
        }
    }

    fun unbindAccount(
        activity: Activity,
        loginOpenType: String,
        needCheckThirdBind: Boolean,
        listener: UserUnBindListener
    ) {
        // The "13" type is refused with -3 before anything is stored, so CallbackRegistry keeps
        // any earlier unbind listener.
        if (loginOpenType == "13") {
            listener.onResult(-3, "Operation not supported")
        } else {
            CallbackRegistry.userUnBindListener = listener
            ThirdUnBindActivity.start(activity, loginOpenType, needCheckThirdBind)
        }
    }

    /**
     * isOpen is the current bind state of the type. Third-party screens started from here always
     * get the check flag set to true.
     */
    fun launchBindActivity(activity: Activity, isOpen: Boolean, loginOpenType: String) {
        if (loginOpenType == "13") {
            if (isOpen) {
                // An already-bound email is reported as a successful bind without showing a
                // screen. The intent carries no account name, so the nickname is empty.
                val intent = Intent()
                intent.putExtra("loginType", "13")
                handleBindResult(Activity.RESULT_OK, intent)
            } else {
                BindEmailActivity.start(activity)
            }
        } else if (isOpen) {
            // A bound non-email type is unbound, any other is bound, both with their dialogs.
            ThirdUnBindActivity.start(activity, loginOpenType, true)
        } else {
            ThirdBindActivity.start(activity, loginOpenType, true)
        }
    }

    fun launchBindForType(loginOpenType: String) {
        // The else branch returns from the whole function, so a type missing from this list, such
        // as "7", launches nothing.
        val bindInfo = SessionDataManager.buildBindInfo()
        // Looks up the current bind state for the login type; unknown types are ignored
        val isOpen = when (loginOpenType) {
            "6" -> bindInfo.isBindFacebook
            "8" -> bindInfo.isBindGoogle
            "9" -> bindInfo.isBindNaver
            "10" -> bindInfo.isBindTwitter
            "11" -> bindInfo.isBindLine
            "13" -> bindInfo.isBindEmail
            "14" -> bindInfo.isBindVk
            "16" -> bindInfo.isBindApple
            "17" -> bindInfo.isBindPlay
            "21" -> bindInfo.isBindTapTap
            "27" -> bindInfo.isBindTikTok
            "31" -> bindInfo.isBindKaKao
            "39" -> bindInfo.isBindSteam
            else -> return
        }
        // Uses whichever activity the SDKImpl instance currently holds.
        val activity = SDKImpl.getInstance().activity
        launchBindActivity(activity, isOpen, loginOpenType)
    }
}
