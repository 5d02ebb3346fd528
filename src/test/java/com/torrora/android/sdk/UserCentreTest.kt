/*
 * Tests drive the SDK's user centre and the screens it opens under Robolectric. Each test logs a
 * user in through the shared base class, then clicks and types into views by id. It checks the
 * activities started, the dialogs and toasts shown, the server's account records and
 * SessionDataManager. The top-level helpers below are single steps on the main looper or on one
 * activity's views. A user must be logged in (emailUser or guest) before userCentre() is opened.
 * Tests that change shared state (SdkConfig.instance flags, SDKImpl.roleId, QuickGameManager
 * callbacks, the server's init data) put it back in a finally block, since the next test sees the
 * same objects.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.torrelia.login.AccountApi
import com.torrelia.login.ConfigReader
import com.torrelia.login.DestroyAccountFragment
import com.torrelia.login.LoginHandler
import com.torrelia.login.SdkConfig
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.TrashAccountFragment
import com.torrora.android.sdk.activity.DMAOptionActivity
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.dma.DMAOptionUI2Activity
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Screen steps any test may use. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
/**
 * The logged-in user's uid; the !! throws a NullPointerException when no session exists, so call
 * it only after a login.
 */
fun uid(): String = SessionDataManager.getUserData()!!.uid
/**
 * A view id missing from the activity's layout makes findViewById give null and the call throw;
 * performClick runs the click listener at once, on the calling thread.
 */
fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
fun type(a: Activity, id: Int, text: String?) = a.findViewById<EditText>(id).setText(text)
/**
 * Only VISIBLE counts: INVISIBLE and GONE both give false, and an id missing from the layout
 * throws.
 */
fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
/**
 * Reads the message TextView inside the newest toast's view; every step is a safe call, so no
 * toast, no view or no such TextView gives null instead of throwing.
 */
fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The user centre, opened as the game does, for the account tests (UserCentreTest, AccountBindTest). */
abstract class AccountScreenTest : LoginScreenTest() {

    // next() takes its type from this function's return type, so it must give the
    // UserCenterActivity that enterUserCenter started from the game activity.
    fun userCentre(): UserCenterActivity {
        QuickGameManager.getInstance().enterUserCenter(game)
        return next()
    }
}

/** The user centre and the account screens it opens; binds are in AccountBindTest. */
class UserCentreTest : AccountScreenTest() {

    @Test
    fun theUserCentreShowsTheUserCopiesTheRoleIdAndReportsClosing() {
        val email = emailUser()
        // The copy row puts this role id on the clipboard, as the clipboard check below shows.
        SDKImpl.roleId = "role-7"
        var exits = 0
        // Counts the exits reported to the game; closing the centre once must give exactly 1.
        QuickGameManager.getInstance().setUserCenterCallback { exits++ }
        try {
            val uc = userCentre()
            // The nickname is checked only after the user-centre data has arrived in
            // SessionDataManager.
            waitFor("user info") { SessionDataManager.getUserCenterData() != null }
            assertEquals(email, uc.findViewById<TextView>(R.id.tv_nick_name).text.toString())
            click(uc, R.id.tv_accountCenter_copy)
            val clipboard = uc.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("role-7", clipboard.primaryClip!!.getItemAt(0).text.toString())
            // The init data's login types are 1, 13, 8 and 6.
            assertTrue(shown(uc, R.id.accountCenter_email) && shown(uc, R.id.accountCenter_google))
            assertFalse(shown(uc, R.id.accountCenter_twitter))
            assertTrue(shown(uc, R.id.ll_trash))
            click(uc, R.id.fl_finish)
            assertTrue(uc.isFinishing)
            assertEquals(1, exits)

            // Both flags are set before a second centre is opened, and that second centre must
            // reflect them: no trash row, and a uid line reading "uid: " plus the current uid.
            SdkConfig.instance.hideTrashAccount = true
            SdkConfig.instance.showUid = true
            val again = userCentre()
            assertFalse(shown(again, R.id.ll_trash))
            assertEquals("uid: ${uid()}", again.findViewById<TextView>(R.id.tv_userId).text.toString())
            // The notification box opens the settings; back without the permission, it is unticked and stays.
            click(again, R.id.cb_notification)
            // The tap starts an activity for result with request code 11111. Answering it with
            // RESULT_CANCELED, and no permission granted, must leave the box unticked and start no
            // second request with that code.
            val settings = shadowOf(again).nextStartedActivityForResult
            assertEquals(11111, settings.requestCode)
            shadowOf(again).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            assertFalse(again.findViewById<CheckBox>(R.id.cb_notification).isChecked)
            assertNotEquals(11111, shadowOf(again).peekNextStartedActivityForResult()?.requestCode)
            // An open centre must finish when the user-centre event is posted for the game.
            LoginHandler.postUserCenterEvent(game)
            assertTrue(again.isFinishing)
        } finally {
            // Put back every shared value this test changed, even when an assertion above fails.
            SDKImpl.roleId = null
            SdkConfig.instance.hideTrashAccount = false
            SdkConfig.instance.showUid = false
            QuickGameManager.getInstance().setUserCenterCallback { }
        }
    }

    /**
     * Opens the floating menu dialog and taps a row by its 1-based position, so index 1 is child 0
     * of the menu layout. In the test below, row 1 opens the user centre, row 3 calls the
     * customer-service callback and row 4 gives a guest the bind prompt. An index past the last
     * row gives a null child, and the click then throws.
     */
    private fun menuRow(index: Int) {
        LoginHandler.showUserCenterDialog(game)
        // The menu layout is the first child of the dialog's content frame.
        val menu = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        menu.getChildAt(index - 1).performClick()
    }

    @Test
    fun theMenuOpensTheUserCentreCustomerServiceAndTheGuestBindPrompt() {
        guest()
        var service = 0
        QuickGameManager.getInstance().setCustomerServiceCallback { service++ }
        try {
            menuRow(3)
            assertEquals(1, service)
            menuRow(1)
            // The centre is started from the game activity, so it is read from the game's queue of
            // started activities.
            assertEquals(UserCenterActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
            menuRow(4)
            // A guest is asked to bind; binding leaves the guest session for the login screen.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_left_btn).performClick()
            // Leaving the guest session reports one logout to the game and clears the stored user.
            assertEquals(1, callback.logouts)
            assertNull(SessionDataManager.getUserData())
            next<HWLoginActivity>()
        } finally {
            QuickGameManager.getInstance().setCustomerServiceCallback { }
        }
    }

    @Test
    fun theGameRowAndTheCustomerServiceRowRunWhatTheGameGave() {
        // useServiceCenter in productConfig is set so the customer-service row shows. The finally
        // block removes it so later tests get the init data as before.
        server.initData().getAsJsonObject("productConfig").addProperty("useServiceCenter", true)
        try {
            emailUser()
            // With no game entry set yet, the game row stays hidden.
            assertFalse(shown(userCentre(), R.id.ll_account_side_game))
            val taps = mutableListOf<String>()
            QuickGameManager.getInstance().setUserCenterGameEntry { taps += "game" }
            QuickGameManager.getInstance().setCustomerServiceCallback { taps += "service" }
            val uc = userCentre()
            assertTrue(shown(uc, R.id.ll_account_side_game) && shown(uc, R.id.ll_custom_service))
            click(uc, R.id.ll_account_side_game)
            click(uc, R.id.ll_custom_service)
            // Each row calls only its own callback, in the order the rows were tapped.
            assertEquals(listOf("game", "service"), taps)
        } finally {
            server.initData().getAsJsonObject("productConfig").remove("useServiceCenter")
            QuickGameManager.getInstance().setUserCenterGameEntry(null)
            QuickGameManager.getInstance().setCustomerServiceCallback { }
        }
    }

    @Test
    fun changingTheBoundEmailChecksTheOldOneThenBindsTheNew() {
        val old = emailUser()
        val new = fresh("n")
        // With ChangeBindEmail on, the email row opens the email change. Without it, as in the
        // next test, the same row opens the password change.
        withSettings("ChangeBindEmail" to "true") {
            val uc = userCentre()
            click(uc, R.id.tv_email_bind)
            val change = next<EmailBindChangeActivity>()
            idle()
            // The old address may already hold a code on the server. Keeping that code lets the
            // wait below tell a freshly sent code apart from it.
            val registerCode = server.lastEmailCode(old)
            click(change, R.id.btn_send_code)
            waitFor("old email's code") { server.lastEmailCode(old) != registerCode }
            type(change, R.id.et_code, server.lastEmailCode(old))
            click(change, R.id.btn_submit)
            // The second step swaps in a layout with an email field; until then et_email is null.
            waitFor("new email step") { change.findViewById<View>(R.id.et_email) != null }
            type(change, R.id.et_email, new)
            click(change, R.id.btn_send_code)
            waitFor("new email's code") { server.lastEmailCode(new) != null }
            type(change, R.id.et_code, server.lastEmailCode(new))
            click(change, R.id.btn_submit)
            waitFor("rebind") { change.isFinishing }
            // The screen ends with RESULT_OK, and both the server account and the local bind info
            // must now show the new address.
            assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
            assertEquals(new, server.account(uid()).email)
            assertEquals(new, SessionDataManager.buildBindInfo().emailAccountName)
        }
    }

    @Test
    fun changingThePasswordNeedsTheOldOneThenShowsTheUserCentreAgain() {
        val email = emailUser()
        val uc = userCentre()
        click(uc, R.id.tv_email_bind) // an account with an email changes its password on this row
        val change = next<ChangePwdActivity>()
        type(change, R.id.et_old_pw, "wrongpw1")
        type(change, R.id.et_new_pw, "newpass1")
        click(change, R.id.bt_submit)
        // A wrong old password is refused with this toast, and the server keeps the old password,
        // stored as ConfigReader.encrypt(PWD).
        waitFor("refusal") { toast() == "The old password is wrong" }
        assertEquals(ConfigReader.encrypt(PWD), server.account(email).password)

        type(change, R.id.et_old_pw, PWD)
        click(change, R.id.bt_submit)
        // The change is done once the server holds the new password, encrypted the same way.
        waitFor("change") { server.account(email).password == ConfigReader.encrypt("newpass1") }
        waitFor("success message") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_left_btn) != null }
        // Confirming the success dialog finishes the password screen and starts the user centre
        // again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_left_btn).performClick()
        idle()
        assertTrue(change.isFinishing)
        next<UserCenterActivity>()
    }

    @Test
    fun deletingTheAccountTakesTwoConfirmationsAndItCannotLogInAgain() {
        val email = emailUser()
        val uc = userCentre()
        click(uc, R.id.ll_trash)
        idle()
        // The trash row adds a DestroyAccountFragment to the centre; single() throws unless
        // exactly one is there.
        val destroy = uc.supportFragmentManager.fragments.filterIsInstance<DestroyAccountFragment>().single()
        destroy.view!!.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        // The init data's trashTime (15 days) asks once more in a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        idle()
        // After both confirmations, a TrashAccountFragment is shown, where the user must type a
        // phrase.
        val trash = uc.supportFragmentManager.fragments.filterIsInstance<TrashAccountFragment>().single().view!!
        val yes = trash.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        trash.findViewById<EditText>(R.id.et_input).setText("delete")
        // The yes button is enabled only when the input matches the
        // gs_user_hint_account_trash_input string; other text such as "delete" keeps it disabled.
        assertFalse(yes.isEnabled)
        trash.findViewById<EditText>(R.id.et_input).setText(uc.getString(R.string.gs_user_hint_account_trash_input))
        assertTrue(yes.isEnabled)
        yes.performClick()
        // Deletion reports one logout, marks the server account deleted, clears the session and
        // leaves for the login screen.
        waitFor("deletion") { callback.logouts == 1 }
        assertTrue(server.account(email).deleted)
        assertNull(SessionDataManager.getUserData())
        next<HWLoginActivity>()
        // A deleted account can no longer log in: the login call gives an SdkException with code
        // 40082.
        val login = call("login") { AccountApi.loginWithPassword(email, PWD, it) }
        assertEquals(40082, (login as SdkException).code)
    }

    @Test
    fun dmaChoicesAreKeptInThePreferences() {
        // The consent screen needs showDmaOption and an EEA country, here DE. The finally block
        // turns the option off and sets the country back to US.
        SdkConfig.instance.showDmaOption = true
        server.initData().addProperty("countryCode", "DE")
        try {
            guest()
            // Every DMA screen writes its choices here, and the checks below read them back.
            val prefs = game.getSharedPreferences("SDK_DMA_OPTION", Context.MODE_PRIVATE)
            val first = next<DMAOptionActivity>() // init asked for consent in an EEA country
            assertTrue(first.findViewById<CheckBox>(R.id.cb_option_ad).isChecked)
            first.findViewById<CheckBox>(R.id.cb_option_user_data).isChecked = false
            click(first, R.id.btn_continue)
            assertTrue(first.isFinishing)
            // Each default passed to a get is the opposite of the expected value, so a key that
            // was never written fails the check. After declining user data, ad_personalization is
            // true, user_data false, had_show true and firebase 0. In the cases this test covers,
            // firebase is 1 only when both ad_personalization and user_data are true.
            assertEquals(listOf(true, false, true, 0), listOf(prefs.getBoolean("ad_personalization", false),
                prefs.getBoolean("user_data", true), prefs.getBoolean("had_show", false), prefs.getInt("firebase", -1)))

            // The user centre's entry (an EEA country) opens on the kept choice.
            click(userCentre(), R.id.ll_dma)
            val again = next<DMAOptionUserCenterActivity>()
            val userData = again.findViewById<CheckBox>(R.id.cb_option_user_data)
            // The user-centre screen opens on the kept choice, so user data is still unticked;
            // ticking it gives firebase 1.
            assertFalse(userData.isChecked)
            userData.isChecked = true
            click(again, R.id.btn_continue)
            assertTrue(prefs.getBoolean("user_data", false))
            assertEquals(1, prefs.getInt("firebase", -1))

            // The second design: decline opens the details, where reject all is kept on confirm.
            val ui2 = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
            // The second design is built straight from Robolectric, not reached through the SDK.
            // btn_2 declines, which finishes it and starts the config screen.
            click(ui2, R.id.btn_2)
            assertTrue(ui2.isFinishing)
            val config = next<DMAOptionUI2ConfigActivity>()
            idle()
            // On the config screen, btn_1 rejects all and btn_3 confirms, which writes firebase 0.
            click(config, R.id.btn_1)
            click(config, R.id.btn_3)
            assertEquals(0, prefs.getInt("firebase", -1))
            val accept = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
            // On a fresh first screen, btn_1 accepts, which writes firebase 1.
            click(accept, R.id.btn_1)
            assertEquals(1, prefs.getInt("firebase", -1))

            // Backing out of the first screen declines both.
            Robolectric.buildActivity(DMAOptionActivity::class.java).setup().get().onBackPressedDispatcher.onBackPressed()
            // The defaults are again the opposite of the expected values: after Back, both flags
            // are false and firebase is 0.
            assertEquals(listOf(false, false, 0), listOf(prefs.getBoolean("ad_personalization", true),
                prefs.getBoolean("user_data", true), prefs.getInt("firebase", -1)))
        } finally {
            SdkConfig.instance.showDmaOption = false
            server.initData().addProperty("countryCode", "US")
        }
    }

    /** Clicks a user-centre row and gives the text of the page the WebActivity it opened loads. */
    private fun page(uc: Activity, row: Int): String {
        click(uc, row)
        val web = next<WebActivity>()
        // Robolectric's WebView shadow only records the URL it was given, so the test fetches that
        // URL itself with readText. That needs the test server to answer the address.
        return URL(shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl).readText()
    }

    @Test
    fun theUserCentreOpensTheAgreementPrivacyRedeemAndTopUpPages() {
        // showDiscount and czPtb are set so the redeem and top-up rows appear. The finally block
        // sets them back to 0.
        server.initData().addProperty("showDiscount", 1)
        server.initData().getAsJsonObject("productConfig").addProperty("czPtb", 1)
        try {
            withSettings("AC_Agreement" to "true", "czPtb" to "true") {
                emailUser()
                // With the stored agreement cleared, the first tap on the service row fetches it.
                // Only once it has arrived does page() tap the row again and read what opens.
                SessionDataManager.agreement = null
                val uc = userCentre()
                click(uc, R.id.ll_service) // loads the agreement pages first
                waitFor("agreement") { SessionDataManager.getAgreement() != null }
                assertTrue(page(uc, R.id.ll_service).contains("The agreement text"))
                assertTrue(page(uc, R.id.ll_privacy).contains("The privacy text"))
                // The redeem and top-up pages served for this session name the current uid.
                assertTrue(page(uc, R.id.ll_account_side_redeem).contains("Redeem a code for player ${uid()}."))
                assertTrue(page(uc, R.id.accountCenter_czptb).contains("Top up for player ${uid()}."))
            }
        } finally {
            server.initData().addProperty("showDiscount", 0)
            server.initData().getAsJsonObject("productConfig").addProperty("czPtb", 0)
        }
    }

    @Test
    fun switchingAccountAndLoggingOutFromTheUserCentreReachTheGame() {
        // The first email user is kept as the account to switch to; the second stays logged in
        // while the centre is open.
        val other = emailUser()
        emailUser()
        var switched: QGUserData? = null
        QuickGameManager.getInstance().setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData?) { switched = userData }
            override fun onSwitchCancelled() {}
            override fun onSwitchFailure(code: Int, message: String?) {}
        })
        try {
            // With useSwitchAccount on (true again in finally), the logout row opens the switch
            // screen instead of logging out.
            click(userCentre(), R.id.tv_logoutAccount)
            val switch = next<SwitchAccountActivity>()
            idle()
            type(switch, R.id.et_email, other)
            type(switch, R.id.et_password, PWD)
            click(switch, R.id.btn_login)
            // The listener gets the new user, and the session must now hold the other account's
            // username.
            waitFor("switch") { switched != null }
            assertEquals(server.account(other).uid, switched!!.uid)
            assertEquals(other, SessionDataManager.getUserData()!!.username)

            // With switching off, the same row asks to confirm a logout; confirming reports one
            // logout and clears the session.
            SdkConfig.instance.useSwitchAccount = false
            click(userCentre(), R.id.tv_logoutAccount)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_left_btn).performClick()
            assertEquals(1, callback.logouts)
            assertNull(SessionDataManager.getUserData())
        } finally {
            SdkConfig.instance.useSwitchAccount = true
            QuickGameManager.getInstance().setSwitchAccountListener(null)
        }
    }
}
