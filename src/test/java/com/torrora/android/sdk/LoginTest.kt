/*
 * Drives the SDK's login screens in Robolectric against the shared test server: guest, email and
 * password, registration with a code and an invite code, a forgotten password, email code login,
 * the saved-token countdown, the terms check box, the saved accounts list and which login buttons
 * show. LoginScreenTest holds the steps. It does init and account set-up through the SDK's own
 * API, next builds the screen the game was made to start, and logsIn waits on the game's callback.
 * Tests that log in twice first set callback.state back to null, because logsIn waits for it to be
 * non-null. Flags on SdkConfig.instance and LoginWayConfig, and the server's init data, are
 * shared, so tests reset them in finally.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.KeyEvent
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.qg.gson.JsonArray
import com.core.login.LoginWayConfig
import com.torrelia.login.AccountApi
import com.torrelia.login.ApiCallback
import com.torrelia.login.ConfigReader
import com.torrelia.login.GuestTipsFragment
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginPresenter
import com.torrelia.login.SdkConfig
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.EmailCodeLoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import com.torrora.android.sdk.service.OrderCheckService
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Steps shared by the login and account tests: the game's logins through the SDK, the screens they open. */
abstract class LoginScreenTest : SdkTest() {

    /**
     * Every account is registered with this password, so tests can log in with it again later.
     */
    val PWD = "secret12"

    fun fresh(name: String) = "$name${System.nanoTime()}@test.com"

    /** The activity started last, built and shown. */
    inline fun <reified A : Activity> next(): A {
        // Drains the game's queue of started intents. nextStartedActivity returns null when the
        // queue is empty, which ends the loop, and every start but the last is dropped.
        var last: Intent? = null
        while (true) last = shadowOf(game).nextStartedActivity ?: break
        assertEquals(A::class.java.name, last?.component?.className)
        // Building from the started intent hands its extras to the new activity.
        return Robolectric.buildActivity(A::class.java, last).setup().get()
    }

    /** Runs an SDK server call and gives its answer: the JSONObject, or the SdkException. */
    fun call(what: String, start: (ApiCallback<JSONObject>) -> Unit): Any {
        // Holds whichever callback ran; null means the server has not answered yet.
        var res: Any? = null
        start(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { res = result }
            override fun onFailed(error: SdkException) { res = error }
        })
        waitFor(what) { res != null }
        // The wait returns only once a callback has set res.
        return res!!
    }

    /** Inits the SDK and registers a new email account through it, which logs it in. */
    fun emailUser(): String {
        initSdk()
        val email = fresh("u")
        // The server keeps each mailed code, which the next line reads back with lastEmailCode.
        call("code") { AccountApi.sendEmailCode(email, 1, it) }
        // Registering answers with a JSONObject on success and an SdkException otherwise, so a
        // refused registration fails the test here.
        assertTrue(call("register") { AccountApi.registerAccount(email, PWD, server.lastEmailCode(email), it) } is JSONObject)
        return email
    }

    /** Opens the login screen as the game does (no saved login tried). */
    fun loginScreen(): HWLoginActivity {
        HWLoginActivity.start(game, false)
        // idle lets the new screen's queued main-thread work run before the test looks at its
        // views.
        return next<HWLoginActivity>().also { idle() }
    }

    fun logsIn(): QGUserData {
        waitFor("login") { callback.state != null }
        // Every successful login here reports state code 1; the user comes from the same callback.
        assertEquals(1, callback.state!!.stateCode)
        return callback.user!!
    }

    /** Inits the SDK and logs in a new guest through it. */
    fun guest() {
        initSdk()
        val login = LoginPresenter(object : LoginPresenter.LoginView {
            override fun onLoginSuccess() {}
            override fun onLoginFailed(msg: String) = fail(msg)
            override fun onCodeSent(email: String, type: Int) {}
            override fun onCodeFailed(email: String, type: Int, msg: String) {}
        })
        // The view ignores success, so the wait is on the presenter's uid, which stays empty until
        // the guest account comes back.
        login.registerVisitor()
        waitFor("guest login") { login.getUid().isNotEmpty() }
        // The login is saved only after the uid has arrived.
        login.saveLoginData()
    }

    /** A registered email account, logged out again. */
    fun registered(): String = emailUser().also { SessionDataManager.clearSession() }

    /**
     * Runs send and returns the code it made the server mail. The code held before is kept so that
     * a code from an earlier send, such as the one used for registering, is not taken for the new
     * one.
     */
    fun codeSentTo(email: String, send: () -> Unit): String {
        val before = server.lastEmailCode(email)
        send()
        waitFor("code") { server.lastEmailCode(email).let { it != null && it != before } }
        idle()
        return server.lastEmailCode(email)
    }
}

/** The login screen and the logins it offers, and the login-way switches. */
class LoginTest : LoginScreenTest() {

    /**
     * isShown holds only when the view and all its parents are visible; a missing view counts as
     * not shown.
     */
    private fun onScreen(a: Activity, id: Int) = a.findViewById<View>(id)?.isShown == true

    @Test
    fun guestLoginShowsTheTipsLogsInAndCloses() {
        initSdk()
        val login = loginScreen()
        // With the tips not yet turned off, the guest button opens the tips page first.
        click(login, R.id.ll_guest_login_new)
        idle()
        login.findViewById<CheckBox>(R.id.cb_ignore).isChecked = true
        click(login, R.id.tv_continue)
        // A volume key pressed while the request runs leaves the waiting dialog up.
        login.supportFragmentManager.executePendingTransactions()
        (login.supportFragmentManager.findFragmentByTag("GSWaitingDialog") as DialogFragment).dialog!!
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        assertNotNull(login.supportFragmentManager.findFragmentByTag("GSWaitingDialog"))
        val user = logsIn()
        assertTrue(user.isGuest)
        assertTrue(server.account(user.uid).isGuest)
        assertEquals(user.uid, SessionDataManager.getUserData()!!.uid)
        // A finished login starts OrderCheckService on the application.
        assertEquals(OrderCheckService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        // The screen finishes after a delay, so one second of main looper time is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(login.isFinishing)

        // The tips were turned off: the next guest login goes straight to the server.
        callback.state = null
        click(loginScreen(), R.id.ll_guest_login_new)
        // Without the tips page the button goes straight to the server, which registers a second
        // guest with a new uid.
        assertNotEquals(user.uid, logsIn().uid)
    }

    @Test
    fun emailLoginReportsAWrongPasswordThenLogsIn() {
        val email = registered()
        val login = loginScreen()
        type(login, R.id.et_email, email)
        type(login, R.id.et_password, "wrong99")
        click(login, R.id.btn_login)
        // A wrong password only shows the server's message as a toast; the game's callback is not
        // called.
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
        // Setting regInvite.isOpen to 1 adds the invite code field to the register page.
        server.initData().getAsJsonObject("productConfig").getAsJsonObject("regInvite").addProperty("isOpen", 1)
        try {
            initSdk()
            val email = fresh("reg")
            val login = loginScreen()
            click(login, R.id.tv_register)
            idle()
            type(login, R.id.et_email, email)
            type(login, R.id.et_password, PWD)
            // The page's send button mails the code, which is then typed back along with the
            // invite code, with the terms box ticked.
            val code = codeSentTo(email) { click(login, R.id.btn_send_code) }
            type(login, R.id.et_code, code)
            type(login, R.id.et_referral_code, "FRIEND1")
            login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            click(login, R.id.btn_submit)
            val user = logsIn()
            assertEquals(email, user.userName)
            assertEquals("FRIEND1", server.account(email).inviteCode)
            // The server receives the password in ConfigReader.encrypt form, not as typed.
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
            // With this flag set to false, the guest button goes on to the server, whose answer
            // here is the invite page.
            GuestTipsFragment.setGuestTipsShown(game, false)
            val login = loginScreen()
            click(login, R.id.ll_guest_login_new)
            waitFor("invite page") { login.findViewById<View>(R.id.et_code) != null }
            // Closing it drops the account for the login page; the game is not told.
            click(login, R.id.ib_exit)
            idle()
            assertFalse(SessionDataManager.isLoggedIn())
            click(login, R.id.ll_guest_login_new)
            waitFor("invite page again") { login.findViewById<View>(R.id.et_code) != null }
            // Neither closing the page nor reopening it has called the game back.
            assertNull(callback.state)
            type(login, R.id.et_code, "CODE42")
            click(login, R.id.tv_submit)
            val user = logsIn()
            // The code typed on the invite page is stored on the guest's account.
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
        // On the first step tv_submit sends the code; on the next step the same id submits the
        // code and the new password.
        val code = codeSentTo(email) { click(login, R.id.tv_submit) }
        type(login, R.id.et_code, code)
        type(login, R.id.et_password, "newpass7")
        click(login, R.id.tv_submit)
        assertEquals(email, logsIn().userName)
        // The new password is checked again directly through the account API.
        assertTrue(call("login") { AccountApi.loginWithPassword(email, "newpass7", it) } is JSONObject)
    }

    @Test
    fun leavingTheLoginScreensReportsCancel() {
        initSdk()
        val login = loginScreen()
        click(login, R.id.tv_register)
        idle()
        login.onBackPressed() // back from the register page to the login page
        idle()
        assertNull(callback.state)
        assertNotNull(login.findViewById<View>(R.id.btn_login))
        login.onBackPressed()
        // Leaving from the login page itself reports state code 2 to the game and closes the
        // screen.
        assertEquals(2, callback.state!!.stateCode)
        assertTrue(login.isFinishing)

        callback.state = null
        // The email code screen reports the same code when it is left with back.
        EmailCodeLoginActivity.start(game)
        val codeLogin = next<EmailCodeLoginActivity>()
        codeLogin.onBackPressed()
        assertEquals(2, callback.state!!.stateCode)
        assertTrue(codeLogin.isFinishing)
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
        // The first login with an unknown address creates its account on the server.
        click(screen, R.id.btn_login)
        val user = logsIn()
        assertEquals(server.account(email).uid, user.uid)
        assertTrue(screen.isFinishing)

        callback.state = null
        // With the session cleared but the saved token kept, opening the screen logs the same user
        // in without any input.
        SessionDataManager.clearSession()
        EmailCodeLoginActivity.start(game)
        next<EmailCodeLoginActivity>()
        assertEquals(user.uid, logsIn().uid)
    }

    @Test
    fun theSavedTokenLogsInAfterTheCountdownUnlessStopped() {
        val email = registered()
        // login starts the login screen with a countdown dialog for the saved token; its cancel
        // button stops the countdown and leaves the login page.
        QuickGameManager.getInstance().login(game)
        val stopped = next<HWLoginActivity>()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qg_btn_login_cancel_auto).performClick()
        idle()
        assertNotNull(stopped.findViewById<View>(R.id.btn_login))

        // This time the countdown is left to run out, and the saved token logs in.
        QuickGameManager.getInstance().login(game)
        val login = next<HWLoginActivity>()
        waitFor("countdown and token login") { SessionDataManager.isLoggedIn() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the success view stays 0.5 s
        val user = logsIn()
        assertEquals(server.account(email).uid, user.uid)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aFailingOrTurnedOffSavedLoginLeadsToTheLoginPage() {
        val email = registered()
        // With noAutoLogin, login opens the login page without trying the saved token.
        SdkConfig.instance.noAutoLogin = true
        try {
            QuickGameManager.getInstance().login(game)
            assertNotNull(next<HWLoginActivity>().also { idle() }.findViewById<View>(R.id.btn_login))
        } finally {
            SdkConfig.instance.noAutoLogin = false
        }
        // The server refuses the token of a deleted account: the toast shows, the login page opens
        // and the game is not told.
        server.account(email).deleted = true
        QuickGameManager.getInstance().login(game)
        val login = next<HWLoginActivity>()
        waitFor("refused token") { toast() == "This account has been deleted." }
        idle()
        assertNotNull(login.findViewById<View>(R.id.btn_login))
        assertNull(callback.state)
    }

    @Test
    fun theAgreementBoxHoldsTheLoginButtonsAndLinksTheTerms() {
        initSdk()
        // With this flag on, the login buttons need the terms box ticked first.
        SdkConfig.instance.showLoginServicesAndPrivacyPolicy = true
        try {
            val login = loginScreen()
            click(login, R.id.ll_guest_login_new)
            idle()
            // An unticked box only brings a toast; the tips page does not open.
            assertEquals(login.getString(R.string.sdk_agreement_content3), toast())
            assertNull(login.findViewById<View>(R.id.tv_continue))

            // The terms URLs arrive from the server separately, so the spans are read only once
            // they are stored.
            waitFor("agreement urls") { SessionDataManager.getAgreement() != null }
            val clause = login.findViewById<TextView>(R.id.tv_clause_content)!!
            (clause.text as Spanned).getSpans(0, clause.text.length, ClickableSpan::class.java)[1].onClick(clause)
            assertEquals(server.baseUrl() + "/page/privacy", shadowOf(game).nextStartedActivity.getStringExtra("url"))

            login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            click(login, R.id.ll_guest_login_new)
            idle()
            // Once the box is ticked, the guest button opens the tips page.
            assertNotNull(login.findViewById<View>(R.id.tv_continue))
        } finally {
            SdkConfig.instance.showLoginServicesAndPrivacyPolicy = false
        }
    }

    @Test
    fun theNewLoginPageOpensTheEmailPage() {
        initSdk()
        // openNewLogin shows a page of login ways in place of the email form.
        SdkConfig.instance.openNewLogin = true
        try {
            val login = loginScreen()
            assertNull(login.findViewById<View>(R.id.btn_login))
            click(login, R.id.ll_email)
            idle()
            assertNotNull(login.findViewById<View>(R.id.btn_login))
            // Back returns to the page of ways without telling the game.
            login.onBackPressed()
            idle()
            assertNotNull(login.findViewById<View>(R.id.ll_guest))
            assertNull(callback.state)
        } finally {
            SdkConfig.instance.openNewLogin = false
        }
    }

    @Test
    fun theLoginPageOffersTheSavedAccounts() {
        // The history list outlives tests, so it is emptied to make the expected order exact.
        LastLoginManager.getLastLoginInfo().historyAccount.clear()
        val first = registered()
        val second = registered()
        // The newest login comes first in the history, and the email field is filled with it.
        assertEquals(listOf(second, first), LastLoginManager.getLastLoginInfo().historyAccount)
        val login = loginScreen()
        assertEquals(second, login.findViewById<EditText>(R.id.et_email).text.toString())
        click(login, R.id.fl_email_more)
        val rows = shadowOf(game.application).latestPopupWindow.contentView
        // single fails unless exactly one view in the popup holds that text.
        fun row(email: String) = ArrayList<View>().also { rows.findViewsWithText(it, email, View.FIND_VIEWS_WITH_TEXT) }.single()
        // Deleting the account last logged in forgets it and its saved token.
        (row(second).parent as View).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf(first), LastLoginManager.getLastLoginInfo().historyAccount)
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
        // Picking the remaining row puts its address into the email field.
        row(first).performClick()
        assertEquals(first, login.findViewById<EditText>(R.id.et_email).text.toString())
    }

    @Test
    fun anEmailWayTheServerRemovesIsNotCounted() {
        val data = server.initData()
        // Kept so that the original login types can be put back in finally.
        val types = data.get("loginTypes")
        // Setting removeEmail to 1 makes the SDK drop the email way from the page.
        data.getAsJsonObject("nodes").addProperty("removeEmail", 1)
        data.add("loginTypes", JsonArray().apply { listOf("1", "13", "8", "10").forEach { add(it) } })
        try {
            initSdk()
            val login = loginScreen()
            assertFalse(onScreen(login, R.id.email_password_layout))
            // Guest, Google and X are left: few enough for guest to take the wide row, not an icon.
            assertTrue(onScreen(login, R.id.ll_guest_login_new))
            assertFalse(onScreen(login, R.id.bottom_login_guest))
        } finally {
            data.getAsJsonObject("nodes").addProperty("removeEmail", 0)
            data.add("loginTypes", types)
        }
    }

    @Test
    fun theGamesLoginWaysDecideTheButtons() {
        // Hides guest and email and shows X through the game's API, while the server's Google way
        // stays.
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
            // Null clears the game's choice for each way, which is the state the other tests run
            // with.
            LoginWayConfig.guestLoginVisible = null
            LoginWayConfig.emailLoginVisible = null
            LoginWayConfig.twitterLoginVisible = null
        }
    }
}
