/*
 * Drives each third-party sign-in end to end. A provider account is set on that provider's client,
 * then the SDK's login screen or a game-facing login activity is opened and the provider's screen
 * is answered. The test then waits for the game callback and checks that the server's account is
 * bound to the provider id. Before each test every provider type is appended to the server's init
 * data, and afterwards those entries, the InitData flags and all provider accounts are cleared.
 * startedFor, answer and relay each consume one recorded start-for-result, while open takes the
 * last plain start and drops the rest.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import com.epicgames.mobile.eossdk.EOSSDK
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.PlayGames
import com.google.firebase.auth.FirebaseAuth
import com.linecorp.linesdk.auth.LineLoginApi
import com.nhn.android.naverlogin.OAuthLogin
import com.qooapp.opensdk.QooAppOpenSDK
import com.taptap.sdk.login.TapTapLogin
import com.tiktok.open.sdk.auth.AuthApi
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SdkConfig
import com.torrelia.login.ThirdLoginHelper
import com.torrelia.login.TikTokLoginActivity
import com.torrelia.login.VkLoginActivity
import com.torrora.android.sdk.activity.CheckThirdLoginBindActivity
import com.torrora.android.sdk.activity.FacebookLoginActivity
import com.torrora.android.sdk.activity.GoogleLoginActivity
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.SteamLoginActivity
import com.twitter.sdk.android.core.Twitter
import com.vk.id.VKID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Third-party sign-in: each provider, from the login screen or the game's login activity, to onLoginFinished. */
class ThirdLoginTest : SdkTest() {

    /**
     * Login type ids appended to the server's loginTypes before each test and removed after it;
     * several tests below pair them with their buttons.
     */
    private val providers = listOf("10", "11", "9", "16", "21", "24", "17", "14", "27", "39", "33")

    @Before
    fun allProviders() {
        providers.forEach { server.initData().getAsJsonArray("loginTypes").add(it) }
        LastLoginManager.clearLastLogin()
    }

    @After
    fun signOutEverywhere() {
        val types = server.initData().getAsJsonArray("loginTypes")
        // Removes as many entries from the end as were appended, which holds only if nothing else
        // changed the array during the test.
        providers.forEach { types.remove(types.size() - 1) }
        // Cleared so that no provider flag set during this test carries into the next one.
        InitData.run {
            showTwitterLogin = false; showLineLogin = false; showNaverLogin = false; showAppleLogin = false
            showTapTapLogin = false; showQooLogin = false; showPlayGameLogin = false; showVKLogin = false
            showTiktok = false; showSteamLogin = false; showEpicLogin = false
        }
        // Each of these setters is cleared with three nulls; QooApp's setter takes two, so it is
        // called separately.
        listOf(GoogleSignIn::setAccount, LoginManager::setAccount, Twitter::setAccount, LineLoginApi::setAccount,
            OAuthLogin::setAccount, FirebaseAuth::setAccount, TapTapLogin::setAccount, VKID::setAccount,
            AuthApi::setAccount, EOSSDK::setAccount).forEach { it(null, null, null) }
        QooAppOpenSDK.setAccount(null, null)
        PlayGames.reset()
    }

    /**
     * nanoTime makes every provider id unique, so each sign-in makes a fresh binding instead of
     * meeting an account left on the shared server by an earlier test.
     */
    private fun newId(p: String) = "$p${System.nanoTime()}"

    private fun loginScreen(): HWLoginActivity {
        // Cleared so that assertLoggedIn waits for this login's user and not a previous one.
        callback.user = null
        HWLoginActivity.start(game, false)
        return open()
    }

    /** Builds the activity started last (the earlier starts are dropped). */
    private inline fun <reified A : Activity> open(): A {
        // Only the last plain start is kept; the class check fails the test if some other screen
        // was started last.
        val intent = shadowOf(game).peekNextStartedActivity()
        shadowOf(game).clearNextStartedActivities()
        assertEquals(A::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Takes the next recorded start-for-result and checks its request code, so a screen started
     * with a different code fails here.
     */
    private fun startedFor(a: Activity, requestCode: Int) =
        shadowOf(a).nextStartedActivityForResult.also { assertEquals(requestCode, it.requestCode) }

    /** Answers the screen [a] started for [requestCode] (the provider's sign-in screen). */
    private fun answer(a: Activity, requestCode: Int, resultCode: Int = Activity.RESULT_OK, data: Intent? = Intent()) =
        shadowOf(a).receiveResult(startedFor(a, requestCode).intent, resultCode, data)

    /** Builds the SDK's own sign-in screen [a] started for [requestCode], lets it finish and hands its result back. */
    private inline fun <reified S : Activity> relay(a: Activity, requestCode: Int, act: (S) -> Unit = {}) {
        // The SDK screen is built from the exact intent that was started, and act can drive it.
        // idle() runs before the screen's result code and intent are read and handed back to a.
        val started = startedFor(a, requestCode)
        val screen = Robolectric.buildActivity(S::class.java, started.intent).setup().get()
        act(screen)
        idle()
        shadowOf(a).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The game was told of a login whose user is the server account bound to this provider account. */
    private fun assertLoggedIn(openType: String, openId: String) {
        // Waits for the callback's user, then checks stateCode 1, the open type, and that the
        // server account for uid() has openId bound under that type.
        waitFor("login $openType") { callback.user != null }
        assertEquals(1, callback.state!!.stateCode)
        assertEquals(openType, callback.user!!.openType)
        assertEquals(uid(), callback.user!!.uid)
        assertEquals(openType, openId, server.account(uid())!!.binds[openType])
    }

    private fun googleOnTheLoginScreen(id: String) {
        GoogleSignIn.setAccount(id, "Gina", "google-token")
        val login = loginScreen()
        click(login, R.id.ll_google_login)
        // Answered with the default RESULT_OK and an empty Intent.
        answer(login, 2526)
        assertLoggedIn("8", id)
    }

    @Test
    fun googleSignsInFromTheLoginScreen() {
        initSdk()
        googleOnTheLoginScreen(newId("g"))
    }

    @Test
    fun facebookSignsInFromTheLoginScreenAndLogoutSignsOutOfIt() {
        initSdk()
        val id = newId("f")
        LoginManager.setAccount(id, "Fay", "fb-token")
        val login = loginScreen()
        click(login, R.id.bottom_login_facebook)
        answer(login, 64206)
        assertLoggedIn("6", id)

        assertEquals(id, AccessToken.getCurrentAccessToken()!!.userId)
        SDKImpl.getInstance().logout(game) // the game logs out: the SDK signs out of Facebook too
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals(1, callback.logouts)
        // Telegram's web sign-in leaves cookies; its logout drops them.
        CookieManager.getInstance().setCookie("https://oauth.telegram.org", "stel_token=1")
        ThirdLoginHelper.logout(game, "32")
        assertNull(CookieManager.getInstance().getCookie("https://oauth.telegram.org"))
    }

    /** Play Games, QooApp, Twitter, LINE, Naver, Apple and TapTap answer the login page's LoginCallback. */
    @Test
    fun providersAnsweringTheLoginCallbackSignInFromTheLoginScreen() {
        initSdk()
        // Each triple pairs a login-screen button with its open type and a setter for that
        // provider's account. The loop signs in with each one in turn on a fresh login screen.
        val setters = listOf(
            Triple(R.id.bottom_login_playgame, "17", { id: String, name: String -> PlayGames.setPlayer(id, name) }),
            Triple(R.id.bottom_login_qoo, "24", { id: String, name: String -> QooAppOpenSDK.setAccount(id, name) }),
            Triple(R.id.bottom_login_x, "10", { id: String, name: String -> Twitter.setAccount(id, name, "tw-token") }),
            Triple(R.id.bottom_login_line, "11", { id: String, name: String -> LineLoginApi.setAccount(id, name, "line-token") }),
            Triple(R.id.bottom_login_naver, "9", { id: String, name: String -> OAuthLogin.setAccount(id, name, "naver-token") }),
            Triple(R.id.bottom_login_apple, "16", { id: String, name: String -> FirebaseAuth.setAccount(id, name, "apple-token") }),
            Triple(R.id.bottom_login_taptap, "21", { id: String, name: String -> TapTapLogin.setAccount(id, name, "tap-token") }))
        for ((button, type, setAccount) in setters) {
            val id = newId("p$type-")
            callback.user = null
            setAccount(id, "Player $type")
            click(loginScreen(), button)
            assertLoggedIn(type, id)
            // Besides the bound id, the server keeps the display name given to the setter under
            // the same type.
            assertEquals(type, "Player $type", server.account(uid())!!.bindNames[type])
        }
    }

    @Test
    fun vkSignsInThroughItsScreensResult() {
        initSdk()
        // The VK id is all digits, unlike the prefixed ids that newId returns.
        val id = System.nanoTime().toString()
        VKID.setAccount(id, "Vera", "vk-token")
        val login = loginScreen()
        click(login, R.id.bottom_login_vk)
        // VkLoginActivity is the SDK's own screen; relay builds it for request code 1211, lets it
        // finish and hands its result to the login screen.
        relay<VkLoginActivity>(login, 1211)
        assertLoggedIn("14", id)
    }

    @Test
    fun tiktokSignsInThroughItsScreensResult() {
        initSdk()
        val token = newId("tt-token-")
        AuthApi.setAccount("tt", "Tina", token)
        val login = loginScreen()
        click(login, R.id.bottom_login_tiktok)
        relay<TikTokLoginActivity>(login, 1024)
        // TikTok gives no user id: the server tells its accounts apart by the token.
        assertLoggedIn("27", token)
    }

    @Test
    fun steamSignsInWhenItsPageRedirectsToTheGame() {
        initSdk()
        val login = loginScreen()
        click(login, R.id.bottom_login_steam)
        // A redirect carrying the OpenID fields. Its claimed id ends in nanoTime, so each run
        // binds a new account.
        val redirect = "https://game.example/?openid.ns=http://specs.openid.net/auth/2.0&openid.mode=id_res" +
            "&openid.claimed_id=https://steamcommunity.com/openid/id/${System.nanoTime()}"
        relay<SteamLoginActivity>(login, 1203) {
            val web = it.findViewById<WebView>(R.id.web_view)
            // A true return shows that the page's client intercepted the redirect instead of
            // loading it.
            assertEquals(true, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
        }
        // The whole OpenID answer goes to the server as the token.
        assertLoggedIn("39", android.util.Base64.encodeToString(redirect.toByteArray(), android.util.Base64.DEFAULT))
    }

    @Test
    fun epicSignsInThroughTheEventBus() {
        initSdk()
        val id = newId("e")
        EOSSDK.setAccount(id, "Eve", "epic-token")
        click(loginScreen(), R.id.bottom_login_epic)
        // EpicLoginAct is only built here and no result is handed back; the login reaches the
        // callback once the looper idles.
        open<EpicLoginAct>()
        idle()
        assertLoggedIn("33", id)
    }

    @Test
    fun theGamesGoogleLoginActivitySignsIn() {
        initSdk()
        val id = newId("g")
        GoogleSignIn.setAccount(id, "Gus", "google-token")
        // The game opens GoogleLoginActivity itself, and answering its 2526 request ends in the
        // same login as the login screen's Google button.
        GoogleLoginActivity.launch(game)
        answer(open<GoogleLoginActivity>(), 2526)
        assertLoggedIn("8", id)
    }

    @Test
    fun theGamesFacebookLoginActivitySignsIn() {
        initSdk()
        val id = newId("f")
        LoginManager.setAccount(id, "Fred", "fb-token")
        FacebookLoginActivity.start(game)
        answer(open<FacebookLoginActivity>(), 64206)
        assertLoggedIn("6", id)
    }

    @Test
    fun theGamesPlayGamesLoginActivitySignsIn() {
        initSdk()
        val id = newId("pg")
        PlayGames.setPlayer(id, "Pat")
        // Signed in but offline, the player's profile does not load: the login screen opens instead.
        PlayGames.setOffline(true)
        PlayGameLoginActivity.launch(game)
        open<PlayGameLoginActivity>()
        // The login screen starts asynchronously after the failed profile load, so the test waits
        // for it before opening it.
        waitFor("the login screen") { shadowOf(game).peekNextStartedActivity() != null }
        open<HWLoginActivity>()
        PlayGames.setOffline(false)
        // Back online, a second launch signs in with no screen answered at all.
        PlayGameLoginActivity.launch(game)
        open<PlayGameLoginActivity>()
        assertLoggedIn("17", id)
        // The display name stored under type 17 is the one set on the player.
        assertEquals("Pat", server.account(uid())!!.bindNames["17"])
    }

    @Test
    fun aCancelledSignInReportsCancel() {
        initSdk()
        // On the login screen: the trace says so and the screen stays for another choice.
        val trace = mutableListOf<String?>()
        // In finally the listener is swapped for a no-op, so later calls no longer add to this
        // list.
        QuickGameManager.getInstance().setLoginEventTraceListener { _, msg -> trace += msg }
        try {
            val login = loginScreen()
            click(login, R.id.ll_google_login)
            // No Google account is set in this test, so answering the screen ends as a cancel.
            answer(login, 2526)
            assertEquals("google login cancel", trace.last())
            assertFalse(login.isFinishing)
        } finally {
            QuickGameManager.getInstance().setLoginEventTraceListener { _, _ -> }
        }
        // A login activity the game opened: stateCode 2 in no-login-view mode, else the login screen.
        SdkConfig.instance.isNoLoginView = true
        // Restored in finally, because SdkConfig.instance outlives the test.
        try {
            FacebookLoginActivity.start(game)
            answer(open<FacebookLoginActivity>(), 64206, Activity.RESULT_CANCELED)
            assertEquals(2, callback.state!!.stateCode)
        } finally {
            SdkConfig.instance.isNoLoginView = false
        }
        // Outside no-login-view mode, a Google sign-in with no account falls back to the login
        // screen, which open checks by class.
        GoogleLoginActivity.launch(game)
        answer(open<GoogleLoginActivity>(), 2526)
        open<HWLoginActivity>()
    }

    @Test
    fun theBindCheckTellsTheBoundAccountFromAnother() {
        initSdk()
        val id = newId("g")
        googleOnTheLoginScreen(id)
        val answers = mutableListOf<String>()
        val listener = object : CheckThirdLoginListener {
            override fun onCancel() { answers += "cancel" }
            override fun onError(msg: String) { answers += "error" }
            override fun onSameAccount() { answers += "same" }
            override fun onAnotherAccount() { answers += "another" }
        }
        // Three checks in turn: the bound id, a fresh id, and no account. Each opens
        // CheckThirdLoginBindActivity, whose Google screen is then answered.
        for (account in listOf(id, newId("g"), null)) {
            GoogleSignIn.setAccount(account, "Gina", "google-token")
            QuickGameManager.getInstance().checkThirdLogin(game, "8", listener)
            answer(open<CheckThirdLoginBindActivity>(), 2526)
        }
        // The listener hears same for the bound id, another for a different id, and cancel when no
        // account is signed in.
        assertEquals(listOf("same", "another", "cancel"), answers)
    }
}
