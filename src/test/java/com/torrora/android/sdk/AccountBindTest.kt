/*
 * Robolectric tests that drive the bind, check and unbind flows of AccountBindHelper and the user
 * centre against the test server. Each flow is observed three ways: the lambda passed to the
 * helper, the game's QGUserBindCallback, and the server's stored account. The game callback is
 * checked only after a screen's result has been handed back to the user centre with receiveResult,
 * because Robolectric does not deliver activity results on its own. Global callbacks and sign-in
 * accounts are reset in finally blocks, so one test's state does not leak into the next.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.taptap.sdk.login.TapTapLogin
import com.torrelia.login.AccountApi
import com.torrelia.login.AccountBindHelper
import com.torrelia.login.LoginHandler
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.UserBindResult
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.CheckThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.ThirdBindActivity
import com.torrora.android.sdk.user.activity.ThirdUnBindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Binding an email or a third-party account to the logged-in one. */
class AccountBindTest : AccountScreenTest() {

    @Test
    fun bindingAnEmailReachesTheListenerAndTheBindCallback() {
        guest()
        val email = fresh("b")
        val results = mutableListOf<UserBindResult>()
        var info: QGUserBindInfo? = null
        // The callback is global, so a blank one is restored in finally; info keeps only a report
        // where changed is true.
        QuickGameManager.getInstance().setUserBindCallback(object : QuickGameManager.QGUserBindCallback() {
            override fun onBindResult(result: UserBindResult) { results += result }
            override fun onBindInfoChanged(uid: String?, changed: Boolean, bindInfo: QGUserBindInfo?) { if (changed) info = bindInfo }
        })
        try {
            val uc = userCentre()
            // Before the bind the email row reads as a bind button; after the bind and its
            // handed-back result, it reads as change password.
            assertEquals(uc.getString(R.string.gs_user_btn_bind), uc.findViewById<TextView>(R.id.tv_email_bind).text.toString())
            var heard: Pair<Int, String?>? = null
            // Open type "13" opens BindEmailActivity, and the lambda must hear (1, the email).
            AccountBindHelper.bindAccount(uc, "13", false) { c, m -> heard = c to m }
            val bind = next<BindEmailActivity>()
            type(bind, R.id.et_email, email)
            click(bind, R.id.btn_send_code)
            // Waits until the server has issued a code, then types exactly that code.
            waitFor("code") { server.lastEmailCode(email) != null }
            type(bind, R.id.et_code, server.lastEmailCode(email))
            type(bind, R.id.et_password, PWD)
            click(bind, R.id.btn_submit)
            waitFor("bind") { heard != null }
            assertEquals(1 to email, heard)
            assertEquals(email, server.account(uid()).email)
            // A successful bind closes its screen on its own.
            assertTrue(bind.isFinishing)

            // Hands the bind screen's result to the user centre; the game callback and the
            // relabelled row are checked after this.
            shadowOf(uc).receiveResult(bind.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
            // single() fails if the game heard the bind twice or not at all.
            val result = results.single()
            assertEquals(UserBindResult.SUCCESS to "13", result.state to result.openType)
            assertEquals(email, result.buid)
            assertTrue(info!!.isBindEmail)
            assertEquals(uc.getString(R.string.gs_user_btn_change_password), uc.findViewById<TextView>(R.id.tv_email_bind).text.toString())
        } finally {
            // Restores a blank callback so later tests do not record into this test's list.
            QuickGameManager.getInstance().setUserBindCallback(QuickGameManager.QGUserBindCallback())
        }
    }

    @Test
    fun anEmailBoundElsewhereIsRefusedAndABoundAccountIsNotAskedAgain() {
        // The current account already has an email, as the "already bound" answer below shows; its
        // address is reused later as the taken one.
        val taken = emailUser()
        var failed: Pair<Int, String?>? = null
        QuickGameManager.getInstance().setBindFailedListener { c, m -> failed = c to m }
        try {
            val heard = mutableListOf<Pair<Int, String?>>()
            AccountBindHelper.bindAccount(game, "13", false) { c, m -> heard += c to m }
            // The answer comes back before any screen starts: RESULT_CANCELED with "already
            // bound".
            assertEquals(listOf(Activity.RESULT_CANCELED to "already bound"), heard)
            assertNull(shadowOf(game).nextStartedActivity)

            guest()
            AccountBindHelper.bindAccount(game, "13", false) { c, m -> heard += c to m }
            val bind = next<BindEmailActivity>()
            type(bind, R.id.et_email, taken)
            // The address may already have a code, so the wait looks for a new one rather than any
            // code.
            val before = server.lastEmailCode(taken)
            click(bind, R.id.btn_send_code)
            waitFor("code") { server.lastEmailCode(taken) != before }
            type(bind, R.id.et_code, server.lastEmailCode(taken))
            type(bind, R.id.et_password, PWD)
            click(bind, R.id.btn_submit)
            waitFor("refusal") { failed != null }
            // The refusal reaches the BindFailedListener, not the bind lambda; the screen stays
            // open and the account gets no email.
            assertEquals(40045, failed!!.first)
            assertFalse(bind.isFinishing)
            assertNull(server.account(uid()).email)

            click(bind, R.id.ib_exit)
            // Closing the screen is the bind lambda's only result for this attempt: (-1, "user
            // cancel") together with RESULT_CANCELED.
            assertEquals(-1 to "user cancel", heard.last())
            assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).resultCode)
        } finally {
            // Passing null removes the refusal listener for later tests.
            QuickGameManager.getInstance().setBindFailedListener(null)
        }
    }

    @Test
    fun bindCheckAndUnbindATapTapAccount() {
        guest()
        // nanoTime keeps the id unique, so no earlier run's binding can match it.
        val tapId = "tap${System.nanoTime()}"
        TapTapLogin.setAccount(tapId, "Tap Name", "tap-token")
        try {
            val results = mutableListOf<UserBindResult>()
            QuickGameManager.getInstance().setUserBindCallback(object : QuickGameManager.QGUserBindCallback() {
                override fun onBindResult(result: UserBindResult) { results += result }
                override fun onUnbindResult(result: UserBindResult) { results += result }
            })
            var bound: Pair<Int, String?>? = null
            val uc = userCentre()
            AccountBindHelper.bindAccount(uc, "21", false) { c, m -> bound = c to m }
            val bindScreen = next<ThirdBindActivity>()
            waitFor("bind") { bound != null }
            // The lambda gets code 1 and the platform's display name.
            assertEquals(1 to "Tap Name", bound)
            shadowOf(uc).receiveResult(bindScreen.intent, shadowOf(bindScreen).resultCode, shadowOf(bindScreen).resultIntent)
            // The game's result carries the same name as nickName.
            assertEquals(listOf(Triple(UserBindResult.SUCCESS, "21", "Tap Name")), results.map { Triple(it.state, it.openType, it.nickName) })
            assertEquals(tapId, server.account(uid()).binds["21"])
            assertTrue(SessionDataManager.buildBindInfo().isBindTapTap)

            val checks = mutableListOf<Pair<Int, String?>>()
            // The check runs through CheckThirdBindHelpActivity, and its answers are compared all
            // at once at the end.
            AccountBindHelper.checkThirdBind(game, "21") { c, m -> checks += c to m }
            next<CheckThirdBindHelpActivity>()
            waitFor("check") { checks.size == 1 }

            var unbound: Pair<Int, String?>? = null
            AccountBindHelper.unbindAccount(uc, "21", false) { c, m -> unbound = c to m }
            val unbindScreen = next<ThirdUnBindActivity>()
            waitFor("unbind") { unbound != null }
            // The unbind reports (1, "success"), and the game sees SUCCESS for open type "21" once
            // the result is handed back.
            assertEquals(1 to "success", unbound)
            shadowOf(uc).receiveResult(unbindScreen.intent, shadowOf(unbindScreen).resultCode, shadowOf(unbindScreen).resultIntent)
            assertEquals(UserBindResult.SUCCESS to "21", results.last().let { it.state to it.openType })
            assertNull(server.account(uid()).binds["21"])
            assertFalse(SessionDataManager.buildBindInfo().isBindTapTap)

            AccountBindHelper.checkThirdBind(game, "21") { c, m -> checks += c to m }
            next<CheckThirdBindHelpActivity>()
            waitFor("check again") { checks.size == 2 }
            // The same check gives 1 while the account is bound and 0 after the unbind, following
            // CheckThirdBindListener's rule.
            assertEquals(listOf(1 to "bound", 0 to "not bound"), checks)
        } finally {
            TapTapLogin.setAccount(null, null, null)
            QuickGameManager.getInstance().setUserBindCallback(QuickGameManager.QGUserBindCallback())
        }
    }

    @Test
    fun bindingThenUnbindingGoogleFromTheUserCentreReachesTheGame() {
        guest()
        val googleId = "g${System.nanoTime()}"
        GoogleSignIn.setAccount(googleId, "Gina", "google-token")
        val results = mutableListOf<Triple<Int, String?, String>>()
        QuickGameManager.getInstance().setUserBindCallback(object : QuickGameManager.QGUserBindCallback() {
            override fun onBindResult(result: UserBindResult) { results += Triple(result.state, result.openType, "bind") }
            override fun onUnbindResult(result: UserBindResult) { results += Triple(result.state, result.openType, "unbind") }
        })
        try {
            val uc = userCentre()
            // The same Google row opens the bind screen while the account is unbound and the
            // unbind screen once it is bound.
            click(uc, R.id.tv_googleplus_bind)
            val bind = next<ThirdBindActivity>()
            shadowOf(bind).receiveResult(shadowOf(game).nextStartedActivity, Activity.RESULT_OK, Intent()) // Google's sign-in answers
            waitFor("bind") { bind.isFinishing }
            shadowOf(uc).receiveResult(bind.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
            // The server keeps the Google id under open type "8".
            assertEquals(googleId, server.account(uid()).binds["8"])

            click(uc, R.id.tv_googleplus_bind)
            val unbind = next<ThirdUnBindActivity>()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_left_btn).performClick() // confirms
            waitFor("unbind") { unbind.isFinishing }
            shadowOf(uc).receiveResult(unbind.intent, shadowOf(unbind).resultCode, shadowOf(unbind).resultIntent)
            // The game hears the bind and then the unbind, each as SUCCESS for "8".
            assertEquals(listOf(Triple(UserBindResult.SUCCESS, "8", "bind"), Triple(UserBindResult.SUCCESS, "8", "unbind")), results)
            assertNull(server.account(uid()).binds["8"])
        } finally {
            GoogleSignIn.setAccount(null, null, null)
            QuickGameManager.getInstance().setUserBindCallback(QuickGameManager.QGUserBindCallback())
        }
    }

    @Test
    fun thirdBindRefusalsReachTheListener() {
        initSdk()
        val tapId = "tap${System.nanoTime()}"
        call("tap login") { AccountApi.loginThirdParty("21", tapId, "Other", "t", "", it) } // bound to another player
        guest()
        val heard = mutableListOf<Pair<Int, String?>>()
        TapTapLogin.setAccount(null, null, null) // the sign-in is cancelled
        try {
            AccountBindHelper.bindAccount(game, "21", false) { c, m -> heard += c to m }
            next<ThirdBindActivity>()
            // A cancelled sign-in still reports once to the bind lambda.
            waitFor("cancel") { heard.size == 1 }
            TapTapLogin.setAccount(tapId, "Other", "t")
            LoginHandler.openThirdBind(game, false, "21") // not silent: the refusal is shown first
            next<ThirdBindActivity>()
            val refusal = "That platform account is bound to another account"
            waitFor("refusal dialog") {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_txt_message)?.text?.toString() == refusal
            }
            // Nothing new has reached heard while the refusal dialog is showing.
            assertEquals(1, heard.size)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_left_btn).performClick()
            // heard must reach four entries once the dialog is dismissed and these two unbinds
            // have run.
            AccountBindHelper.unbindAccount(game, "13", false) { c, m -> heard += c to m }
            AccountBindHelper.unbindAccount(game, "8", false) { c, m -> heard += c to m }
            next<ThirdUnBindActivity>()
            waitFor("unbind refusal") { heard.size == 4 }
            // With the session cleared, the last bind is attempted with no account logged in.
            SessionDataManager.clearSession()
            AccountBindHelper.bindAccount(game, "21", false) { c, m -> heard += c to m }
            next<ThirdBindActivity>()
            // The codes are pinned in arrival order, from the cancelled sign-in first to the bind
            // made without a session last.
            assertEquals(listOf(-1, 40049, -3, 40050, -2), heard.map { it.first })
        } finally {
            TapTapLogin.setAccount(null, null, null)
        }
    }
}
