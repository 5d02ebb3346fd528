/*
 * Provides the shared Robolectric setup for the SDK tests. One ReplacementServer is started
 * lazily, kept for the whole run, and has every test's API calls pointed at it. Each test gets a
 * freshly built Activity as the game and a GameCallback that records what the SDK reports. Before
 * each test the session and last login are cleared, and afterwards every EventBus subscriber is
 * unregistered. waitFor is the single way tests wait for asynchronous results.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import com.sdk.login.ApiHost
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import com.qg.eventbus.EventBus
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SessionDataManager
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer

/** Base of the job tests: the replacement server in this process, a game activity, the game's callback. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {

    companion object {
        /**
         * Lazy and held in the companion, so the server starts on first use and every test in the
         * process shares its data.
         */
        val server: ReplacementServer by lazy { ReplacementServer.start(0) }
    }

    /** What the SDK told the game. */
    class GameCallback : QuickGameManager.SDKCallback {
        /**
         * Null until onInitFinished runs; initSdk waits for it to become non-null.
         */
        var initResult: Pair<Boolean, String>? = null
        var user: QGUserData? = null
        var state: QGUserHolder? = null
        /**
         * Counts onLogout calls, so a test can check that a logout was reported exactly once.
         */
        var logouts = 0
        override fun onInitFinished(success: Boolean, message: String) { initResult = success to message }
        override fun onLoginFinished(user: QGUserData?, state: QGUserHolder?) { this.user = user; this.state = state }
        override fun onLogout() { logouts++ }
        override fun onGooglePlaySub(sku: String?, orderId: String?, autoRenewing: Boolean, success: Boolean) {}
    }

    lateinit var game: Activity
    val callback = GameCallback()

    @Before
    fun startGame() {
        // Every test points the SDK's API at the shared server before anything else starts.
        ApiHost.BASE_URL = server.baseUrl()
        SessionDataManager.clearSession()
        LastLoginManager.clearLastLogin()
        // setup() takes the activity through create, start and resume, so it can start other
        // activities right away.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun endGame() = forgetSubscribers()

    /** Starts the SDK as a game does and waits for the init result. */
    fun initSdk() {
        QuickGameManager.getInstance().init("app1", "product1", callback)
        waitFor("init") { callback.initResult != null }
    }
}

/** Robolectric keeps a test's activities alive: none of them may hear the next test's events. */
fun forgetSubscribers() {
    val bus = EventBus.getDefault()
    // EventBus exposes no list of its subscribers, so the private typesBySubscriber map is read by
    // reflection. Its keys are copied with toList before unregistering, because unregister changes
    // the map being walked.
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
    subscribers.keys.toList().forEach { bus.unregister(it) }
}

/** Runs the main looper until the condition holds (server answers arrive from another thread). */
fun waitFor(what: String, condition: () -> Boolean) {
    // Fails after 10 seconds. Between checks the main looper runs its due tasks, and the thread
    // sleeps 5 ms so other threads can deliver.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(5)
    }
}
