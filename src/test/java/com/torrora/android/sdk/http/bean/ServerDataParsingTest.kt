/*
 * Parses literal JSON strings with the bundled Gson into the response beans and checks that the
 * server's mixed field forms come out as booleans and longs. Fields missing from the JSON are also
 * checked, and read as false.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server sends flags as 0/1, strings or booleans, and numbers as strings; the beans read them all. */
@RunWith(RobolectricTestRunner::class)
class ServerDataParsingTest {

    @Test
    fun loginDataReadsFlagsInEveryForm() {
        // The true forms here are true, 1, "true" and "1". The false forms are 0, null and 2, and
        // bindGoogle, which is absent from the JSON, also reads false.
        val json = """{"authToken":"t1","checkRealName":true,"userData":{"uid":"100","username":"a@b.c",
            "isGuest":1,"isNewUser":"true","isTrash":0,"prereg":"1","needActive":null,
            "bindInfo":{"bindEmail":{"isBind":"1","otherAccountName":"a@b.c"},"bindFB":{"isBind":2}}}}"""
        val data = Gson().fromJson(json, LoginData::class.java)
        assertTrue(data.checkRealName)
        with(data.userData) {
            assertTrue(isGuest)
            assertTrue(isNewUser)
            assertFalse(isTrash)
            assertTrue(isPreRegister)
            assertFalse(needActive)
            assertTrue(bindInfo.bindEmail.isBind)
            assertEquals("a@b.c", bindInfo.bindEmail.otherAccountName)
            assertFalse(bindInfo.bindFB.isBind)
            assertFalse(bindInfo.bindGoogle.isBind)
        }
    }

    @Test
    fun versionReadsNumbersSentAsStringsOrFractions() {
        // "12" gives 12 and 1.5 gives 1, with the fraction dropped. "x" is not a true form, so it
        // gives false.
        val version = Gson().fromJson("""{"versionNo":"12","updateTime":1.5,"isMust":"x"}""", Version::class.java)
        assertEquals(12L, version.versionCode)
        assertEquals(1L, version.updateTime)
        assertFalse(version.isForceUpdate)
    }
}
