package com.torrora.android.sdk

import com.sdk.login.ApiHost
import com.torrelia.login.ActivityHelper
import com.torrelia.login.SdkConfig
import com.torrelia.login.SessionDataManager
import com.torrora.android.sdk.activity.AgreementActivity
import com.torrora.android.sdk.activity.CheckActivity
import com.torrora.android.sdk.http.bean.InitData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InitTest : SdkTest() {

    @Test
    fun initLoadsTheInitDataAndPrunesLoginTypes() {
        server.initData().getAsJsonArray("loginTypes").add("31") // Kakao: its SDK is not on the class path
        initSdk()
        assertEquals(true to "", callback.initResult)
        assertTrue(SessionDataManager.isInitialized())
        val types = SessionDataManager.getInitData().loginTypes
        assertFalse(types.contains("31"))
        assertEquals("13", types.last())
        assertTrue(InitData.showGuestLogin)
        server.initData().getAsJsonArray("loginTypes").remove(server.initData().getAsJsonArray("loginTypes").size() - 1)
    }

    @Test
    fun initAgainstAServerThatIsDownReportsFailure() {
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
            server.initData().getAsJsonObject("version").addProperty("versionNo", 0)
        }
        assertEquals(CheckActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAgreementGateHoldsInitUntilConfirmed() {
        SdkConfig.instance.showServicesAndPrivacyPolicy = true
        try {
            QuickGameManager.getInstance().init("app1", "product1", callback)
            val started = shadowOf(game).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, started.component!!.className)
            assertNull(callback.initResult)

            val agreement = Robolectric.buildActivity(AgreementActivity::class.java, started).setup().get()
            agreement.findViewById<android.widget.CheckBox>(R.id.cb_agree_1)?.isChecked = true
            agreement.findViewById<android.widget.CheckBox>(R.id.cb_agree_2)?.isChecked = true
            agreement.findViewById<android.view.View>(R.id.btn_confirm).performClick()
            waitFor("init after consent") { callback.initResult != null }
            assertEquals(true to "", callback.initResult)
            assertTrue(ActivityHelper.isAgreed(game))
        } finally {
            SdkConfig.instance.showServicesAndPrivacyPolicy = false
        }
    }
}
