/*
 * Plays the example game in one test, in the order the SDK needs: init, then guest, email and Play
 * Games logins, the user centre, a purchase, a rewarded ad and a saved game. Each step works the
 * SDK's screens through next, tap and type, then blocks in waitFor until the game's user, its
 * events list or the server shows the answer. Every screen is built from the intent the previous
 * activity started, so the steps only work in this order.
 */
package com.torrora.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.games.PlayGames
import com.sdk.login.ApiHost
import com.torrelia.login.AutoLoginWaitingFragment
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer

/**
 * Runs the example game under Robolectric (the host) against the replacement server, and plays the
 * player's part: taps on the SDK's screens, the mail the player reads, the store that takes the money.
 * Run it with the README's start command; it prints what the SDK answered.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private val server = ReplacementServer.start(0)

    /**
     * Runs the main looper's pending work between checks, so callbacks posted to the main thread
     * can change the condition; after 15 seconds it fails with an IllegalStateException naming
     * what, sleeping 5 ms per round.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
        }
    }

    /**
     * nextStartedActivity removes the intent it returns, so each started screen is built once;
     * setup runs create, start and resume, and the idle lets the new screen run its posted work.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * The looper is idled after the click, so the tap's posted work has run before the next step.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    /** The player stops the saved login's countdown (a dialog) to choose another way in. */
    private fun FragmentActivity.stopAutoLogin() {
        // first throws when no countdown dialog is showing, and view!! throws when it has no view,
        // so the step fails at once instead of tapping nothing.
        val dialog = supportFragmentManager.fragments
            .first { it is AutoLoginWaitingFragment }
        dialog.view!!.findViewById<View>(R.id.qg_btn_login_cancel_auto).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun play() {
        // Set before the game starts, so every request, init's included, goes to this server
        // instead of the manifest host.
        ApiHost.BASE_URL = server.baseUrl()
        // Adds login type "17" to the init data the server answers with; the Play Games login
        // below is checked against the same type.
        server.initData().getAsJsonArray("loginTypes").add("17")
        val game = Robolectric.buildActivity(ExampleGame::class.java).setup().get()
        // peek leaves the intent in place for next to take; the wait ends once init has succeeded
        // and login has started a screen.
        waitFor("init and the login screen") { shadowOf(game).peekNextStartedActivity() != null }

        // As a guest.
        var login = next(game, HWLoginActivity::class.java)
        login.tap(R.id.ll_guest_login_new)
        login.findViewById<View>(R.id.tv_continue)?.performClick()
        waitFor("guest login") { game.user?.isGuest == true }

        // By email: a new account, with the code the player finds in the mail.
        QuickGameManager.getInstance().login(game)
        login = next(game, HWLoginActivity::class.java)
        // A login is now saved, so the screen opens on its countdown, which has to be stopped
        // before registering.
        login.stopAutoLogin()
        login.tap(R.id.tv_register)
        val email = "player${System.nanoTime() % 100000}@example.com"
        login.type(R.id.et_email, email)
        login.type(R.id.et_password, "secret1")
        login.tap(R.id.btn_send_code)
        // The send-code tap reaches the server asynchronously; the code is read from the server's
        // record of the mail once it exists.
        waitFor("the mail") { server.lastEmailCode(email) != null }
        login.type(R.id.et_code, server.lastEmailCode(email))
        login.findViewById<CheckBox>(R.id.cb_agree)?.isChecked = true
        login.tap(R.id.btn_submit)
        waitFor("email login") { game.user?.userName == email }

        // With Play Games.
        PlayGames.setPlayer("player-1", "Player One")
        QuickGameManager.getInstance().login(game)
        login = next(game, HWLoginActivity::class.java)
        login.stopAutoLogin()
        login.tap(R.id.bottom_login_playgame)
        waitFor("Play Games login") { game.user?.openType == "17" }

        // The user centre, binding an email to the Play Games account.
        QuickGameManager.getInstance().enterUserCenter(game)
        val centre = next(game, UserCenterActivity::class.java)
        centre.tap(R.id.tv_email_bind)
        val bind = next(centre, BindEmailActivity::class.java)
        val bound = "bound${System.nanoTime() % 100000}@example.com"
        bind.type(R.id.et_email, bound)
        bind.tap(R.id.btn_send_code)
        waitFor("the bind mail") { server.lastEmailCode(bound) != null }
        bind.type(R.id.et_code, server.lastEmailCode(bound))
        bind.type(R.id.et_password, "secret2")
        bind.tap(R.id.btn_submit)
        waitFor("email bound") { server.account(bound) != null }
        println("bind: ${server.account(bound)?.email} bound to uid ${server.account(bound)?.uid}")

        // A purchase the player pays in the store.
        BillingClient.setProducts(ProductDetails.create("gold_100", BillingClient.ProductType.INAPP, "100 Gold", "100 Gold", "A pile of gold", "$0.99", 990000, "USD"))
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK)
        game.buy("gold_100", "example-order-1", 0.99)
        next(game, GoogleBillingV5Activity::class.java)
        // Any "pay:" event ends the wait, success, cancel and failure alike.
        waitFor("the payment") { game.events.any { it.startsWith("pay:") } }

        // A rewarded ad, with what the ad network pays and rewards.
        MobileAds.setReward(10, "coins")
        MobileAds.setPaidValue(1500, "USD")
        game.showRewardedAd("example-rewarded-unit")
        // Only the dismissal ends the wait; a load or show failure records an event but not this
        // one, so the run would time out.
        waitFor("the ad") { game.events.any { it.startsWith("ad: dismissed") } }

        // A saved game.
        game.saveAndLoad("slot-1", "level 7, 1200 gold")
        // Matches "save: read back" and "save: read failed" alike; server.stop is reached only
        // when every earlier wait has passed.
        waitFor("the saved game") { game.events.any { it.startsWith("save: read") } }
        server.stop()
    }
}
