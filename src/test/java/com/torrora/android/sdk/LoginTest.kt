package com.torrora.android.sdk

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.core.login.LoginWayConfig
import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.torrelia.login.AccountApi
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ConfigReader
import com.torrelia.login.EmailAccountManager
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.login.activity.EmailCodeLoginActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountByHistoryUidActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The login screen and the account jobs around it (issue 4), and the login-way switches (issue 9). */
class LoginTest : AccountScreenTest() {

    @Before
    fun noSavedLogin() = LastLoginManager.clearLastLogin()

    /** Opens the login screen as the game does (no saved login tried). */
    private fun loginScreen(): HWLoginActivity {
        HWLoginActivity.start(game, false)
        return next<HWLoginActivity>().also { idle() }
    }

    private fun logsIn(): QGUserData {
        waitFor("login") { callback.state != null }
        assertEquals(1, callback.state!!.stateCode)
        return callback.user!!
    }

    /** A registered email account, logged out again. */
    private fun registered(): String = emailUser().also { SessionDataManager.clearSession() }

    private fun codeSentTo(email: String, send: () -> Unit): String {
        val before = server.lastEmailCode(email)
        send()
        waitFor("code") { server.lastEmailCode(email).let { it != null && it != before } }
        idle()
        return server.lastEmailCode(email)
    }

    private fun switchListener(): Array<Any?> {
        val got = arrayOfNulls<Any?>(1)
        CallbackRegistry.switchAccountListener = object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData?) { got[0] = userData }
            override fun onSwitchCancelled() { got[0] = "cancelled" }
            override fun onSwitchFailure(code: Int, message: String?) { got[0] = code }
        }
        return got
    }

    @Test
    fun guestLoginShowsTheTipsOnceThenLogsInAndCloses() {
        initSdk()
        val login = loginScreen()
        click(login, R.id.ll_guest_login_new)
        idle()
        click(login, R.id.tv_continue)
        val user = logsIn()
        assertTrue(user.isGuest)
        assertTrue(server.account(user.uid).isGuest)
        assertEquals(user.uid, SessionDataManager.getUserData()!!.uid)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(login.isFinishing)
    }

    @Test
    fun emailLoginReportsAWrongPasswordThenLogsIn() {
        val email = registered()
        val login = loginScreen()
        type(login, R.id.et_email, email)
        type(login, R.id.et_password, "wrong99")
        click(login, R.id.btn_login)
        waitFor("error toast") { toast() == "Wrong account or password" }
        assertNull(callback.state)

        type(login, R.id.et_password, PWD)
        click(login, R.id.btn_login)
        val user = logsIn()
        assertEquals(email, user.userName)
        assertEquals(server.account(email).uid, user.uid)
        assertFalse(user.isGuest)
    }

    @Test
    fun registerWithCodeAndInviteCodeCreatesTheAccountAndLogsIn() {
        server.initData().getAsJsonObject("productConfig").getAsJsonObject("regInvite").addProperty("isOpen", 1)
        try {
            initSdk()
            val email = fresh("reg")
            val login = loginScreen()
            click(login, R.id.tv_register)
            idle()
            type(login, R.id.et_email, email)
            type(login, R.id.et_password, PWD)
            val code = codeSentTo(email) { click(login, R.id.btn_send_code) }
            type(login, R.id.et_code, code)
            type(login, R.id.et_referral_code, "FRIEND1")
            login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            click(login, R.id.btn_submit)
            val user = logsIn()
            assertEquals(email, user.userName)
            assertEquals("FRIEND1", server.account(email).inviteCode)
            assertEquals(ConfigReader.encrypt(PWD), server.account(email).password)
        } finally {
            server.initData().getAsJsonObject("productConfig").getAsJsonObject("regInvite").addProperty("isOpen", 0)
        }
    }

    @Test
    fun anAccountTheServerWantsActivatedGetsTheInviteCodePageFirst() {
        server.initData().getAsJsonObject("productConfig").getAsJsonObject("regInvite").addProperty("isOpen", 1)
        try {
            initSdk()
            com.torrelia.login.GuestTipsFragment.setGuestTipsShown(game, false)
            val login = loginScreen()
            click(login, R.id.ll_guest_login_new)
            waitFor("invite page") { login.findViewById<View>(R.id.et_code) != null }
            assertNull(callback.state)
            type(login, R.id.et_code, "CODE42")
            click(login, R.id.tv_submit)
            val user = logsIn()
            assertEquals("CODE42", server.account(user.uid).inviteCode)
        } finally {
            server.initData().getAsJsonObject("productConfig").getAsJsonObject("regInvite").addProperty("isOpen", 0)
        }
    }

    @Test
    fun forgotPasswordSetsTheNewPasswordAndLogsIn() {
        val email = registered()
        val login = loginScreen()
        click(login, R.id.tv_forgot)
        idle()
        type(login, R.id.et_email, email)
        val code = codeSentTo(email) { click(login, R.id.tv_submit) }
        type(login, R.id.et_code, code)
        type(login, R.id.et_password, "newpass7")
        click(login, R.id.tv_submit)
        assertEquals(email, logsIn().userName)
        assertTrue(call("login") { AccountApi.login(email, "newpass7", it) } is JSONObject)
    }

    @Test
    fun leavingTheLoginPageReportsCancel() {
        initSdk()
        val login = loginScreen()
        click(login, R.id.tv_register)
        idle()
        login.onBackPressed() // back from the register page to the login page
        idle()
        assertNull(callback.state)
        assertNotNull(login.findViewById<View>(R.id.btn_login))
        login.onBackPressed()
        assertEquals(2, callback.state!!.stateCode)
        assertTrue(login.isFinishing)
    }

    @Test
    fun emailCodeLoginCreatesTheAccountAndLaterUsesTheSavedToken() {
        initSdk()
        val email = fresh("code")
        EmailCodeLoginActivity.start(game)
        val screen = next<EmailCodeLoginActivity>()
        type(screen, R.id.et_email, email)
        val code = codeSentTo(email) { click(screen, R.id.btn_code_send) }
        type(screen, R.id.et_code, code)
        click(screen, R.id.btn_login)
        val user = logsIn()
        assertEquals(server.account(email).uid, user.uid)
        assertTrue(screen.isFinishing)

        callback.state = null
        SessionDataManager.clearSession()
        EmailCodeLoginActivity.start(game)
        next<EmailCodeLoginActivity>()
        assertEquals(user.uid, logsIn().uid)
    }

    @Test
    fun theSavedTokenLogsInAfterTheCountdownUnlessStopped() {
        val email = registered()
        QuickGameManager.getInstance().login(game)
        val stopped = next<HWLoginActivity>()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qg_btn_login_cancel_auto).performClick()
        idle()
        assertNotNull(stopped.findViewById<View>(R.id.btn_login))

        QuickGameManager.getInstance().login(game)
        val login = next<HWLoginActivity>()
        val user = logsIn()
        assertEquals(server.account(email).uid, user.uid)
        assertTrue(login.isFinishing)
    }

    private fun onScreen(a: Activity, id: Int) = a.findViewById<View>(id)?.isShown == true

    @Test
    fun theLoginPageOffersTheSavedAccounts() {
        LastLoginManager.getLastLoginInfo().historyAccount.clear()
        val first = registered()
        val second = registered()
        assertEquals(listOf(second, first), LastLoginManager.getLastLoginInfo().historyAccount)
        val login = loginScreen()
        assertEquals(second, login.findViewById<EditText>(R.id.et_email).text.toString())
        click(login, R.id.fl_email_more)
        val found = ArrayList<View>()
        shadowOf(game.application).latestPopupWindow.contentView.findViewsWithText(found, first, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        assertEquals(first, login.findViewById<EditText>(R.id.et_email).text.toString())
    }

    @Test
    fun switchAccountLogsInAnotherAccountOrReportsCancel() {
        val old = registered()
        val got = switchListener()
        try {
            SwitchAccountActivity.start(game)
            val switch = next<SwitchAccountActivity>()
            idle()
            click(switch, R.id.ll_guest_login_new)
            idle()
            click(switch, R.id.tv_continue)
            waitFor("switch") { got[0] != null }
            val user = got[0] as QGUserData
            assertTrue(user.isGuest)
            assertNotEquals(server.account(old).uid, user.uid)
            assertEquals(user.uid, SessionDataManager.getUserData()!!.uid)
            assertNull(callback.state)

            got[0] = null
            SwitchAccountActivity.start(game)
            val cancelled = next<SwitchAccountActivity>()
            idle()
            click(cancelled, R.id.ib_exit)
            assertEquals("cancelled", got[0])
            assertTrue(cancelled.isFinishing)
        } finally {
            CallbackRegistry.switchAccountListener = null
        }
    }

    @Test
    fun switchingToAPastUidLogsItInAgain() {
        val first = registered()
        val firstUid = server.account(first).uid
        emailUser()
        val got = switchListener()
        try {
            SwitchAccountByHistoryUidActivity.start(game, firstUid)
            next<SwitchAccountByHistoryUidActivity>()
            waitFor("switch") { got[0] != null }
            assertEquals(firstUid, (got[0] as QGUserData).uid)
            assertEquals(firstUid, SessionDataManager.getUserData()!!.uid)

            // The same user again, and a uid this device never logged in.
            for ((uid, code) in listOf(firstUid to -3, "999999" to -2)) {
                got[0] = null
                SwitchAccountByHistoryUidActivity.start(game, uid)
                next<SwitchAccountByHistoryUidActivity>()
                waitFor("failure") { got[0] != null }
                assertEquals(code, got[0])
            }
        } finally {
            CallbackRegistry.switchAccountListener = null
        }
    }

    @Test
    fun logoutEndsTheSessionAndTellsTheGame() {
        guest()
        SDKImpl.getInstance().logout(game)
        assertEquals(1, callback.logouts)
        assertFalse(SessionDataManager.isLoggedIn())
    }

    @Test
    fun theGamesEmailCallsBindLogInAndCheckCodes() {
        guest()
        val email = fresh("bind")
        val events = ArrayList<Any>()
        val sent = ArrayList<Any>()
        val listener = object : com.torrora.android.sdk.listener.SendEmailCodeListener {
            override fun onSuccess() { sent.add("ok") }
            override fun onFailure(code: Int, msg: String) { sent.add(code) }
        }
        EmailAccountManager.sendBindCode(email, listener)
        waitFor("bind code") { sent.isNotEmpty() }
        EmailAccountManager.bindEmail(email, server.lastEmailCode(email), PWD) { code, msg -> events.add(code to msg) }
        waitFor("bind") { events.isNotEmpty() }
        assertEquals(1 to email, events[0])
        assertEquals(email, server.account(SessionDataManager.getUserData()!!.uid).email)

        EmailAccountManager.sendResetCode(email, listener)
        waitFor("reset code") { sent.size == 2 }
        val checks = ArrayList<String>()
        val check = object : com.torrora.android.sdk.listener.DataCallBack<String> {
            override fun onSuccess(data: String) { checks.add(data) }
            override fun onFailure(errorMsg: String) { checks.add(errorMsg) }
        }
        EmailAccountManager.verifyCode(email, "x" + server.lastEmailCode(email), check)
        EmailAccountManager.verifyCode(email, server.lastEmailCode(email), check)
        waitFor("checks") { checks.size == 2 }
        assertEquals(setOf("Wrong verification code", "success"), checks.toSet())

        val newEmail = fresh("rebind")
        val oldCode = server.lastEmailCode(email)
        EmailAccountManager.sendBindCode(newEmail, listener)
        waitFor("new code") { sent.size == 3 }
        EmailAccountManager.changeBindEmail(email, oldCode, newEmail, server.lastEmailCode(newEmail)) { code, msg -> events.add(code to msg) }
        waitFor("rebind") { events.size == 2 }
        assertEquals(1 to newEmail, events[1])

        val holders = ArrayList<QGUserHolder>()
        val subscriber = object {
            @Subscribe
            fun on(holder: QGUserHolder) { holders.add(holder) }
        }
        EventBus.getDefault().register(subscriber)
        try {
            SessionDataManager.clearSession()
            EmailAccountManager.loginWithEmail(newEmail, "wrong99")
            EmailAccountManager.loginWithEmail(newEmail, PWD)
            waitFor("logins") { holders.size == 2 }
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        assertEquals(setOf(1, 3), holders.map { it.stateCode }.toSet())
        assertEquals(newEmail, SessionDataManager.getUserData()!!.username)
    }

    @Test
    fun theGamesLoginWaysDecideTheButtons() {
        LoginWayManager.hideGuestLogin()
        LoginWayManager.hideEmailLogin()
        LoginWayManager.showTwitterLogin()
        try {
            initSdk()
            val login = loginScreen()
            assertFalse(onScreen(login, R.id.bottom_login_guest) || onScreen(login, R.id.ll_guest_login_new))
            assertFalse(onScreen(login, R.id.email_password_layout))
            assertTrue(onScreen(login, R.id.bottom_login_x))
            assertTrue(onScreen(login, R.id.ll_google_login))
        } finally {
            LoginWayConfig.guestLoginVisible = null
            LoginWayConfig.emailLoginVisible = null
            LoginWayConfig.twitterLoginVisible = null
        }
    }
}
