/*
 * Exercises the account operations a logged-in player can run: switching to a new guest or to an
 * earlier uid, logging out, and the email bind, rebind, code-check and login calls. Each test
 * first sets up a session with the inherited helpers. It then drives screens or
 * EmailAccountManager calls, waits for the asynchronous callback, and checks both the reported
 * result and the user that SessionDataManager holds. Switch results arrive through a listener set
 * on the QuickGameManager singleton, so each switch test clears that listener in a finally block
 * to keep it from reaching later tests.
 */
package com.torrora.android.sdk

import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.torrelia.login.EmailAccountManager
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.SendEmailCodeListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountByHistoryUidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account jobs around the login: switching account, logout, the game's own email calls. */
class AccountTest : LoginScreenTest() {

    /**
     * Registers a switch listener that writes its outcome into one shared slot: the QGUserData on
     * success, the string "cancelled" on cancel, or the Int code on failure. A test tells the
     * outcomes apart by type. The array lets the anonymous listener store a value that the test
     * reads after waitFor.
     */
    private fun switchListener(): Array<Any?> {
        val got = arrayOfNulls<Any?>(1)
        QuickGameManager.getInstance().setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData?) { got[0] = userData }
            override fun onSwitchCancelled() { got[0] = "cancelled" }
            override fun onSwitchFailure(code: Int, message: String?) { got[0] = code }
        })
        return got
    }

    @Test
    fun switchAccountLogsInAnotherAccountOrReportsCancel() {
        val old = registered()
        val got = switchListener()
        try {
            SwitchAccountActivity.start(game)
            val switch = next<SwitchAccountActivity>()
            idle()
            // Picks the new-guest option and confirms it. The switch then runs asynchronously, so
            // the test waits until the slot is filled.
            click(switch, R.id.ll_guest_login_new)
            idle()
            click(switch, R.id.tv_continue)
            waitFor("switch") { got[0] != null }
            val user = got[0] as QGUserData
            assertTrue(user.isGuest)
            // The guest switched to must differ from the registered account and must become the
            // session's stored user.
            assertNotEquals(server.account(old).uid, user.uid)
            assertEquals(user.uid, SessionDataManager.getUserData()!!.uid)
            // The game's login callback state stays null, because the switch outcome goes only
            // through the switch listener.
            assertNull(callback.state)

            // Clears the slot so the cancel check cannot pass on the earlier user.
            got[0] = null
            SwitchAccountActivity.start(game)
            val cancelled = next<SwitchAccountActivity>()
            idle()
            click(cancelled, R.id.ib_exit)
            // Closing the screen reports the cancel during the click itself, so no wait is needed,
            // and the screen finishes.
            assertEquals("cancelled", got[0])
            assertTrue(cancelled.isFinishing)
        } finally {
            QuickGameManager.getInstance().setSwitchAccountListener(null)
        }
    }

    @Test
    fun switchingToAPastUidLogsItInAgain() {
        // first is the name registered() returns, and it must come back later as the last-login
        // user name.
        val first = registered()
        val firstUid = server.account(first).uid
        // Logs in as a guest so the switch below moves away from the current account to the
        // earlier one.
        guest()
        val got = switchListener()
        try {
            SwitchAccountByHistoryUidActivity.start(game, firstUid)
            next<SwitchAccountByHistoryUidActivity>()
            waitFor("switch") { got[0] != null }
            assertEquals(firstUid, (got[0] as QGUserData).uid)
            assertEquals("13", (got[0] as QGUserData).openType) // the email account's, not the guest's
            assertEquals(firstUid, SessionDataManager.getUserData()!!.uid)
            assertEquals(first, LastLoginManager.getLastLoginInfo().lastUserName)

            // The same user again, and a uid this device never logged in.
            for ((uid, code) in listOf(firstUid to -3, "999999" to -2)) {
                got[0] = null
                SwitchAccountByHistoryUidActivity.start(game, uid)
                next<SwitchAccountByHistoryUidActivity>()
                waitFor("failure") { got[0] != null }
                assertEquals(code, got[0])
            }
        } finally {
            QuickGameManager.getInstance().setSwitchAccountListener(null)
        }
    }

    @Test
    fun logoutEndsTheSessionAndTellsTheGame() {
        guest()
        SDKImpl.getInstance().logout(game)
        // The game's callback counts exactly one logout, and the session is gone.
        assertEquals(1, callback.logouts)
        assertFalse(SessionDataManager.isLoggedIn())
    }

    @Test
    fun theGamesEmailCallsBindLogInAndCheckCodes() {
        guest()
        val email = fresh("bind")
        // events collects (code, message) pairs from the bind calls. sent collects "ok" or the
        // failure code for every code send, so its size shows how many sends have finished.
        val events = ArrayList<Any>()
        val sent = ArrayList<Any>()
        val listener = object : SendEmailCodeListener {
            override fun onSuccess() { sent.add("ok") }
            override fun onFailure(code: Int, msg: String) { sent.add(code) }
        }
        EmailAccountManager.sendBindCode(email, listener)
        waitFor("bind code") { sent.isNotEmpty() }
        // The code the server last issued for this address is passed back along with the password.
        // Success reports 1 paired with the bound address.
        EmailAccountManager.bindEmail(email, server.lastEmailCode(email), PWD) { code, msg -> events.add(code to msg) }
        waitFor("bind") { events.isNotEmpty() }
        assertEquals(1 to email, events[0])
        // The server's account for the session uid now carries the address.
        assertEquals(email, server.account(SessionDataManager.getUserData()!!.uid).email)

        EmailAccountManager.sendResetCode(email, listener)
        waitFor("reset code") { sent.size == 2 }
        val checks = ArrayList<String>()
        val check = object : DataCallBack<String> {
            override fun onSuccess(data: String) { checks.add(data) }
            override fun onFailure(errorMsg: String) { checks.add(errorMsg) }
        }
        // The "x" prefix makes the first code wrong. Both checks run at once, so their messages
        // are compared as a set rather than in order.
        EmailAccountManager.verifyCode(email, "x" + server.lastEmailCode(email), check)
        EmailAccountManager.verifyCode(email, server.lastEmailCode(email), check)
        waitFor("checks") { checks.size == 2 }
        assertEquals(setOf("Wrong verification code", "success"), checks.toSet())

        val newEmail = fresh("rebind")
        // This is the reset code sent to the old address at the reset step, used below as the old
        // address's code for the rebind.
        val oldCode = server.lastEmailCode(email)
        EmailAccountManager.sendBindCode(newEmail, listener)
        waitFor("new code") { sent.size == 3 }
        // Rebinding takes the old address with its code and the new address with the code just
        // sent to it. Success reports 1 with the new address.
        EmailAccountManager.changeBindEmail(email, oldCode, newEmail, server.lastEmailCode(newEmail)) { code, msg -> events.add(code to msg) }
        waitFor("rebind") { events.size == 2 }
        assertEquals(1 to newEmail, events[1])

        val holders = ArrayList<QGUserHolder>()
        // Email login results arrive as QGUserHolder events on the default EventBus. The
        // subscriber is therefore registered before logging in and unregistered in finally.
        val subscriber = object {
            @Subscribe
            fun on(holder: QGUserHolder) { holders.add(holder) }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // Clears the session so the email logins start logged out.
            SessionDataManager.clearSession()
            EmailAccountManager.loginWithEmail(newEmail, "wrong99")
            EmailAccountManager.loginWithEmail(newEmail, PWD)
            waitFor("logins") { holders.size == 2 }
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        // One wrong and one right password run at once. Their state codes are compared as a set
        // because arrival order is not fixed, and the session ends with the new address as its
        // username.
        assertEquals(setOf(1, 3), holders.map { it.stateCode }.toSet())
        assertEquals(newEmail, SessionDataManager.getUserData()!!.username)
    }
}
