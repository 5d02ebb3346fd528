/*
 * Exercises the analytics and engagement pieces: AppsFlyer, Adjust and ThinkingData start-up and
 * tracking, push tokens and messages, the notification-permission screen, the review flow and the
 * login heartbeat. Attribution keys come from the server's init data, so tests edit that JSON in
 * place before initSdk and restore the empty values in finally. ThinkingData instead reads
 * manifest settings through withSettings. Most results are checked as exact log lines under each
 * tool's tag, and timed work is advanced with the main looper's clock.
 */
package com.torrora.android.sdk

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.torrelia.login.GuestTipsFragment
import com.torrelia.login.ReviewHelper
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrora.android.sdk.firebase.HWFirebaseMessagingService
import com.torrora.android.sdk.firebase.NotificationRequestActivity
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.login.HWLoginActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : SdkTest() {


    /**
     * Returns the messages logged under the given tag, in order.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Returns the live JSON object for one tool inside the server's init data, so addProperty on
     * it changes what initSdk receives.
     */
    private fun evtTool(name: String) =
        server.initData().getAsJsonObject("productConfig").getAsJsonObject("evtTool").getAsJsonObject(name)

    @Test
    fun appsFlyerStartsFromTheInitDataHandsOverConversionDataAndLogsRevenue() {
        evtTool("af").addProperty("devKey", "af-key")
        val conversion = mutableListOf<Map<String, Any>>()
        AppsFlyerManager.setConversionListener { conversion += it }
        try {
            initSdk()
        } finally {
            // Restored in finally so initSdk in later tests finds an empty key.
            evtTool("af").addProperty("devKey", "")
        }
        // Conversion data arrives on the looper, and single() asserts there was exactly one
        // callback.
        idle()
        assertTrue(logs("AppsFlyer").containsAll(listOf("setDebugLog true", "init devKey af-key")))
        assertEquals("Organic", conversion.single()["af_status"])

        // The params JSON string appears as a map in the log line.
        AppsFlyerManager.logAdRevenue("admob", "GOOGLE_ADMOB", "ad_view", 0.01, "{\"unit\":\"u1\"}")
        // This call, with an unknown network name and empty params, produces no log line, so only
        // one logAdRevenue line is expected.
        AppsFlyerManager.logAdRevenue("admob", "NO_SUCH_NETWORK", "ad_view", 0.02, "")
        assertEquals(
            listOf("logAdRevenue {monetizationNetwork=admob, mediationNetwork=GOOGLE_ADMOB, revenue=0.01 USD} {unit=u1}"),
            logs("AppsFlyer").filter { it.startsWith("logAdRevenue") }
        )
    }

    @Test
    fun adjustStartsFromTheInitDataOrTheGameAndGivesItsAdId() {
        var inits = 0
        // The callback counts each Adjust start.
        AdjustManager.setInitCallback { inits++ }
        evtTool("adjust").addProperty("appToken", "adj-server")
        // environment 1 shows up in the log as production with INFO logging.
        evtTool("adjust").addProperty("environment", 1)
        try {
            initSdk()
            // The game's own start with true shows up as sandbox with VERBOSE logging. Both starts
            // happen, so inits ends at 2.
            AdjustManager.initByGame(game, "adj-game", true)
        } finally {
            evtTool("adjust").addProperty("appToken", "")
            evtTool("adjust").addProperty("environment", 0)
            // The callback is cleared so starts in other tests are not counted.
            AdjustManager.setInitCallback(null)
        }
        assertEquals(2, inits)
        assertEquals(
            listOf(
                "initSdk {appToken=adj-server, environment=production, logLevel=INFO}",
                "initSdk {appToken=adj-game, environment=sandbox, logLevel=VERBOSE}"
            ),
            logs("Adjust").filter { it.startsWith("initSdk") }
        )
        var adId: String? = null
        AdjustManager.getAdId(object : DataCallBack<String> {
            override fun onSuccess(data: String) { adId = data }
            override fun onFailure(errorMsg: String) { adId = "failed: $errorMsg" }
        })
        // The ad id arrives after the looper runs and must be 32 lowercase hex characters. The
        // assertion message shows the value if it is not.
        idle()
        assertTrue(adId!!, adId!!.matches(Regex("[0-9a-f]{32}")))
    }

    @Test
    fun thinkingDataStartsFromTheSettingsAndTracks() = withSettings("TD_APP_ID" to "td-app", "TD_SERVER_URL" to "https://td.test") {
        // initSdk starts ThinkingData from the TD_APP_ID and TD_SERVER_URL settings.
        initSdk()
        ThinkingDataManager.login("100001")
        ThinkingDataManager.userSet(JSONObject().put("vip", 2))
        ThinkingDataManager.track("level_up", JSONObject().put("level", 3))
        // Each call logs in order, with its JSON properties in compact form.
        assertEquals(
            listOf("init appId td-app serverUrl https://td.test", "login 100001", "userSet {\"vip\":2}", "track level_up {\"level\":3}"),
            logs("TDAnalytics")
        )
    }

    /** The game's push callback. */
    class Push : HWFirebaseCallback {
        /**
         * Records calls in order. A token callback records success and whether a token was
         * present, not the token itself.
         */
        val calls = mutableListOf<String>()
        override fun onGetToken(success: Boolean, token: String?) { calls += "token $success ${!token.isNullOrEmpty()}" }
        override fun onNewToken(token: String?) { calls += "new $token" }
        override fun onMessageReceived(message: RemoteMessage?) { calls += "message ${message!!.data}" }
    }

    @Test
    fun pushTokenAndMessagesReachTheGame() {
        val push = Push()
        QuickGameManager.getInstance().setFirebaseCallback(push)
        try {
            // The token request's result arrives on the looper.
            HWFirebaseManager.getInstance().getToken()
            idle()
            // The messaging service is created through Robolectric, and its callbacks are called
            // directly.
            val service = Robolectric.buildService(HWFirebaseMessagingService::class.java).create().get()
            service.onNewToken("token-2")
            // The bundle's entry becomes the message's data map, {gift=100}.
            service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gift", "100") }))
        } finally {
            // A fresh Push replaces this test's one so later callbacks do not reach this list.
            QuickGameManager.getInstance().setFirebaseCallback(Push())
        }
        assertEquals(listOf("token true true", "new token-2", "message {gift=100}"), push.calls)
    }

    @Test
    fun notificationPromptAsksOnceAndClosesOnTheAnswer() {
        NotificationRequestActivity.checkNotificationPermission(game)
        // checkNotificationPermission starts NotificationRequestActivity, and the started intent
        // is reused to build that screen.
        val started = shadowOf(game).nextStartedActivity
        assertEquals(NotificationRequestActivity::class.java.name, started.component!!.className)
        val prompt = Robolectric.buildActivity(NotificationRequestActivity::class.java, started).setup().get()
        // Setting up the screen requests POST_NOTIFICATIONS and keeps the screen open until the
        // answer comes.
        val asked = shadowOf(prompt).lastRequestedPermission
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), asked.requestedPermissions.toList())
        assertFalse(prompt.isFinishing)
        // A denied answer still closes the screen.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(prompt.isFinishing)

        // Already granted: the screen closes without asking.
        shadowOf(game.application).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // With the permission already granted, setup finishes the screen and requests nothing.
        val granted = Robolectric.buildActivity(NotificationRequestActivity::class.java).setup().get()
        assertTrue(granted.isFinishing)
        assertNull(shadowOf(granted).lastRequestedPermission)
    }

    @Test
    fun reviewFlowEndsWithTheListenerCalled() {
        var finished = 0
        // The listener is called exactly once after the looper runs.
        ReviewHelper.requestReview(game) { finished++ }
        idle()
        assertEquals(1, finished)
    }

    @Test
    fun heartbeatRunsWhileLoggedInAndStopsOnLogout() {
        initSdk()
        GuestTipsFragment.setGuestTipsShown(game, false)
        QuickGameManager.getInstance().login(game)
        // The login screen is built from the intent that login() started, and the guest button is
        // then clicked.
        val login = Robolectric.buildActivity(HWLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        login.findViewById<View>(R.id.bottom_login_guest).performClick()
        waitFor("guest login") { callback.user != null }
        val account = server.account(callback.user!!.uid)
        // There is no heartbeat at login. The first comes after 61 s and the second after 60 s
        // more, so beats arrive once a minute of looper time.
        assertEquals(0, account.heartbeats)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor("first heartbeat") { account.heartbeats == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor("second heartbeat") { account.heartbeats == 2 }

        SDKImpl.getInstance().logout(game)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // After logout, another 61 s adds no beat and leaves nothing scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        assertEquals(2, account.heartbeats)
    }
}
