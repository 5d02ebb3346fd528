/*
 * Checks the SDK's init against the shared test server. A good init stores the init data and drops
 * a login type whose SDK is missing. An unreachable host reports failure, and a higher server
 * version starts the update screen. A second class inits from a game activity's onCreate without
 * the base set-up and walks through the terms screen, whose confirmation finishes init and then
 * starts the DMA and update screens. The server's init data, ApiHost.BASE_URL and
 * SdkConfig.instance outlive each test, so every test that changes them puts them back.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.sdk.login.ApiHost
import com.torrelia.login.ActivityHelper
import com.torrelia.login.SdkConfig
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.activity.AgreementActivity
import com.torrora.android.sdk.activity.CheckActivity
import com.torrora.android.sdk.activity.DMAOptionActivity
import com.torrora.android.sdk.http.bean.InitData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class InitTest : SdkTest() {

    @Test
    fun initLoadsTheInitDataAndPrunesLoginTypes() {
        server.initData().getAsJsonArray("loginTypes").add("31") // Kakao: its SDK is not on the class path
        initSdk()
        // The init result pairs a success flag with a message; a good init gives true and an empty
        // message.
        assertEquals(true to "", callback.initResult)
        assertTrue(SessionDataManager.isInitialized())
        val types = SessionDataManager.getInitData().loginTypes
        assertFalse(types.contains("31"))
        // Only the appended type was removed, so the list still ends with "13".
        assertEquals("13", types.last())
        assertTrue(InitData.showGuestLogin)
        // Removes the appended type again, since later tests share the server's init data.
        server.initData().getAsJsonArray("loginTypes").remove(server.initData().getAsJsonArray("loginTypes").size() - 1)
    }

    @Test
    fun initAgainstAServerThatIsDownReportsFailure() {
        // Nothing listens on port 1 of the loopback address, so the init request cannot connect
        // and the callback gets false.
        ApiHost.BASE_URL = "http://127.0.0.1:1"
        initSdk()
        assertFalse(callback.initResult!!.first)
    }

    @Test
    fun aNewerVersionOnTheServerOpensTheUpdatePrompt() {
        server.initData().getAsJsonObject("version").addProperty("versionNo", 99)
        try {
            initSdk()
        } finally {
            // Reset in finally so that a failing init cannot leave version 99 behind for the other
            // tests.
            server.initData().getAsJsonObject("version").addProperty("versionNo", 0)
        }
        assertEquals(CheckActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }
}

/** Init from the game's first activity with no SDK call before it: a class of its own, since SdkTest's set-up calls the SDK. */
@RunWith(RobolectricTestRunner::class)
class InitFromTheGamesFirstActivityTest {

    /** The game's first activity starts the SDK in its onCreate, as the README says. */
    class Game : Activity() {
        /**
         * Created with the activity, so the test reads the init result from the instance
         * Robolectric built.
         */
        val callback = SdkTest.GameCallback()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            QuickGameManager.getInstance().init("app1", "product1", callback)
        }
    }

    @After
    fun endGame() = forgetSubscribers()

    @Test
    fun theTermsScreenOpensOverTheGameAndConfirmingItFinishesInit() {
        val server = SdkTest.server
        SdkConfig.instance.showServicesAndPrivacyPolicy = true
        SdkConfig.instance.showDmaOption = true
        server.initData().addProperty("countryCode", "DE")
        server.initData().getAsJsonObject("version").addProperty("versionNo", 99)
        // This class skips SdkTest's set-up, so it points the SDK at the shared server itself.
        ApiHost.BASE_URL = server.baseUrl()
        try {
            val gameActivity = Robolectric.buildActivity(Game::class.java).setup().get()
            val callback = gameActivity.callback
            // The terms screen is started before init reports anything.
            val started = shadowOf(gameActivity).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, started.component!!.className)
            val agreement = Robolectric.buildActivity(AgreementActivity::class.java, started).setup().get()
            agreement.findViewById<CheckBox>(R.id.cb_agree_1).isChecked = true
            agreement.findViewById<View>(R.id.btn_confirm).performClick()
            // With only the first box checked, confirming shows the warning dialog and init stays
            // unreported.
            assertEquals(agreement.getString(R.string.qg_agree_warning),
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_txt_message).text.toString())
            assertNull(callback.initResult)

            agreement.findViewById<CheckBox>(R.id.cb_agree_2).isChecked = true
            agreement.findViewById<View>(R.id.btn_confirm).performClick()
            // Init's request runs only after consent and answers asynchronously, hence the wait.
            waitFor("init after consent") { callback.initResult != null }
            assertEquals(true to "", callback.initResult)
            // The consent is stored for the game activity, which stays open under the new screens.
            assertTrue(ActivityHelper.isAgreed(gameActivity))
            assertFalse(gameActivity.isFinishing)
            // Over the game: the DMA dialog, then the update prompt (the latest start comes first).
            assertEquals(listOf(CheckActivity::class.java.name, DMAOptionActivity::class.java.name),
                listOf(shadowOf(gameActivity).nextStartedActivity, shadowOf(gameActivity).nextStartedActivity).map { it.component!!.className })
        } finally {
            // The shared values go back to the ones the other tests run with: no consent screens,
            // country US, version 0.
            SdkConfig.instance.showServicesAndPrivacyPolicy = false
            SdkConfig.instance.showDmaOption = false
            server.initData().addProperty("countryCode", "US")
            server.initData().getAsJsonObject("version").addProperty("versionNo", 0)
        }
    }
}
