/*
 * Runs the SDK's login screen as a stack of fragment pages held in pages, and only the top page is
 * attached. Pages ask for work through loadingDialog and the listener interfaces this activity
 * implements. Those requests start LoginPresenter, AccountPresenter or TokenLoginPresenter, and
 * each presenter reports back through its view object. Every successful path ends in onLoginDone.
 * That method sends an account that still needs activation to the invite-code page; otherwise it
 * calls the onLoginFinished hook, which SwitchAccountActivity overrides. Any page can call in, so
 * onCreate builds the presenters before it shows the auto-login view or the first page.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.gamesdk.login.MessageWrap
import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrelia.login.AccountPresenter
import com.torrelia.login.AutoLoginWaitingFragment
import com.torrelia.login.BaseFragment
import com.torrelia.login.ForgetPasswordFragment
import com.torrelia.login.GuestTipsFragment
import com.torrelia.login.InviteCodeFragment
import com.torrelia.login.InviteCodeListener
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoadingDialog
import com.torrelia.login.LoadingFragment
import com.torrelia.login.ActionEvent
import com.torrelia.login.LoginHandler
import com.torrelia.login.LoginPresenter
import com.torrelia.login.TokenLoginPresenter
import com.torrelia.login.LoginSuccessDialog
import com.torrelia.login.RegisterActionListener
import com.torrelia.login.RegisterFragment
import com.torrelia.login.ResetPasswordListener
import com.torrelia.login.ResetPasswordSendCodeFragment
import com.torrelia.login.SdkException
import com.torrelia.login.SessionDataManager
import com.torrelia.login.WaitingDialog
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The login screen. It shows one page at a time (the login page from LoginHandler, then register,
 * forgot password, guest tips or invite code on top of it), runs what the pages ask through the
 * presenters, and reports the result to the game: stateCode 1 once logged in, 2 when the player
 * leaves without logging in.
 */
open class HWLoginActivity : BaseActivity(), RegisterActionListener, ResetPasswordListener, InviteCodeListener,
    GuestTipsFragment.GuestTipsListener, WaitingDialog.WaitingDialogListener {

    /** The pages opened, the login page first; only the last one is on screen. */
    private val pages = ArrayList<BaseFragment>()
    /**
     * The three presenters are built in onCreate around the view objects below. Those objects
     * already exist, because property initializers run at construction.
     */
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var accountPresenter: AccountPresenter
    private lateinit var tokenPresenter: TokenLoginPresenter
    /**
     * Non-null only while the auto-login dialog is up. Success, cancel and a failed token login
     * all clear it, and tokenView uses it to show the success state.
     */
    private var autoLoginFragment: AutoLoginWaitingFragment? = null

    /** The invite code given at registration, activated once the account exists. */
    private var pendingInviteCode = ""
    /**
     * True from activate() until the activation's success or its failure event arrives. It tells
     * accountView.onSuccess that a success is an activation rather than a registration, and it
     * makes onMessageEvent ignore failure events when no activation is running.
     */
    private var activating = false

    /** Set once the login has gone through; the screen then only waits to close. */
    private var loginDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginPresenter = LoginPresenter(loginView)
        accountPresenter = AccountPresenter(accountView)
        tokenPresenter = TokenLoginPresenter(tokenView)
        val lastLogin = LastLoginManager.getLastLoginInfo()
        // Auto-login needs all three: the caller's extra, auto-login left on in the config, and a
        // saved token. If any one is missing, the first page shows at once. While the dialog is
        // up, pages stays empty.
        if (intent.getBooleanExtra(KEY_AUTO_LOGIN, false) && !SDKImpl.getInstance().getConfig().noAutoLogin()
            && lastLogin.lastAuthToken.isNotEmpty()
        ) {
            // The saved token is tried after the countdown; the switch button opens the login page.
            autoLoginFragment = AutoLoginWaitingFragment.newInstance(
                lastLogin.lastUserName, lastLogin.lastAuthToken, lastLogin.lastOpenType, autoLoginListener
            )
            autoLoginFragment?.show(supportFragmentManager.beginTransaction(), "GSAutoLoginWaiting")
        } else {
            pushPage(createFirstPage())
        }
    }

    /**
     * onCreate, a failed auto-login, a cancelled one and closing a lone invite-code page all call
     * this, so each of them gets a fresh page instance.
     */
    protected open fun createFirstPage(): LoadingFragment = LoginHandler.createDefaultPage()

    /** Tells the game the login succeeded; the session is already saved. */
    protected open fun onLoginFinished() {
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { setStateCode(1) })
    }

    /** The player closed the login page without logging in. */
    protected open fun onUserExit() {
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { setStateCode(2) })
        finish()
    }

    /**
     * LoadingFragment pages get loadingDialog before they are shown, which is how their buttons
     * reach this activity. Other pages talk through the interfaces the activity implements.
     */
    private fun pushPage(page: BaseFragment) {
        if (page is LoadingFragment) {
            page.loadingDialog = loadingDialog
        }
        pages.add(page)
        showPage(page)
    }

    /**
     * Never removes the bottom page, so with one page this does nothing. Callers that must leave
     * or replace the last page handle that case themselves, as loadingDialog.onBackPressed and
     * onClose do.
     */
    private fun popPage() {
        if (pages.size > 1) {
            pages.removeAt(pages.size - 1)
            showPage(pages[pages.size - 1])
        }
    }

    private fun showPage(page: BaseFragment) {
        // replace keeps exactly one page attached. commitAllowingStateLoss lets presenter
        // callbacks change pages even after the activity's state has been saved, where commit
        // would throw.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitAllowingStateLoss()
    }

    private fun guestLogin() {
        // Visitor registration reports through loginView like any other login.
        showLoading("")
        loginPresenter.registerVisitor()
    }

    private fun activate(code: String) {
        activating = true
        showLoading("")
        accountPresenter.activatePlayer(code)
    }

    /**
     * A login went through on the server. A player the server still wants activated gets the
     * invite-code page first; otherwise the game is told, and the screen closes after the
     * success prompt (at once when the auto-login view has shown its own).
     */
    private fun onLoginDone(showPrompt: Boolean) {
        dismissLoading()
        // Example: a registration whose session data has needActive set gets InviteCodeFragment
        // pushed once. A second report while that page is on top pushes nothing, and the game
        // hears nothing until an activation clears the flag.
        if (SessionDataManager.userData?.needActive == true) {
            if (pages.lastOrNull() !is InviteCodeFragment) {
                pushPage(InviteCodeFragment())
            }
            return
        }
        // Set before the game is told, so back presses during the prompt are swallowed and
        // loadingDialog.onBackPressed cannot report an exit after a success.
        loginDone = true
        onLoginFinished()
        if (showPrompt) {
            LoginSuccessDialog.newInstance(userName()).apply {
                dismissListener = DialogInterface.OnDismissListener { finish() }
            }.show(supportFragmentManager, "GSLoginSuccessDialog")
        } else {
            finish()
        }
    }

    private fun userName(): String {
        val user = SessionDataManager.userData
        // A guest gets the localized guest name, a named user gets their username, and no session
        // gives an empty string.
        return if (user?.isGuest == true) getString(R.string.gs_login_msg_guest_username) else user?.username ?: ""
    }

    private fun onCodeSent(email: String) {
        dismissLoading()
        showToast(R.string.gs_common_msg_send_code_successful)
        // Step 1 of the forgot-password flow gives way to step 2, which resets with this email.
        if (pages.lastOrNull() is ResetPasswordSendCodeFragment) {
            pages.removeAt(pages.size - 1)
            pushPage(ForgetPasswordFragment().apply { setToken(email) })
        }
        // The outcome is also posted on the EventBus as an ActionEvent: success here, and failure
        // with its message in onCodeFailed.
        EventBus.getDefault().post(ActionEvent("send_code.success"))
    }

    private fun onCodeFailed(msg: String?) {
        dismissLoading()
        showToast(msg)
        EventBus.getDefault().post(ActionEvent("send_code.failed", msg))
    }

    /** What the login pages ask for (LoadingFragment.loadingDialog). */
    private val loadingDialog = object : LoadingDialog {
        override fun onGuestLogin() {
            // Guest tips show only when GuestTipsFragment asks for them; the tips page then
            // answers through onContinue or onRegister.
            if (GuestTipsFragment.shouldShowGuestTips(this@HWLoginActivity)) {
                pushPage(GuestTipsFragment.newInstance().apply { setListener(this@HWLoginActivity) })
            } else {
                guestLogin()
            }
        }

        override fun onEmailLogin(email: String, password: String) {
            showLoading("")
            loginPresenter.loginByName(email, password)
        }

        override fun onForgotPassword() = pushPage(ResetPasswordSendCodeFragment())

        override fun onRegister() = pushPage(RegisterFragment.newInstance())

        override fun onLoginType(type: Int) {
            // 10: the email page, which is the full login page.
            if (type == 10) {
                // createFragment may return null, in which case nothing is pushed.
                LoginHandler.createFragment()?.let { pushPage(it) }
            }
        }

        /** A login page was closed: back to the page below it, or out when it is the first. */
        override fun onBackPressed() {
            if (pages.size > 1) {
                popPage()
            } else if (!loginDone) {
                onUserExit()
            }
        }

        override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
            showLoading("")
            // Null provider fields are sent as empty strings; only userName is passed on as it
            // came.
            loginPresenter.loginByOtherSdk(openType ?: "", uid ?: "", userName, accessToken ?: "", appToken ?: "")
        }

        override fun onCancel() = dismissLoading()

        override fun onError(msg: String?) {
            dismissLoading()
            showToast(msg)
        }
    }

    private val loginView = object : LoginPresenter.LoginView {
        override fun onLoginSuccess() {
            // The login data is saved first, so the game is told only after the session is stored.
            loginPresenter.saveLoginData()
            onLoginDone(true)
        }

        override fun onLoginFailed(msg: String) {
            dismissLoading()
            showToast(msg)
            EventBus.getDefault().post(ActionEvent("action.login_failed", msg))
        }

        override fun onCodeSent(email: String, type: Int) = this@HWLoginActivity.onCodeSent(email)

        override fun onCodeFailed(email: String, type: Int, msg: String) = this@HWLoginActivity.onCodeFailed(msg)
    }

    /** Register (AccountApi saves the session itself) and invite-code activation. */
    private val accountView = object : AccountPresenter.AccountView {
        override fun onSuccess() {
            // Worked example: registering with invite code X gives two successes. The first (the
            // registration) finds pendingInviteCode set, starts activate(X), clears the code and
            // returns. The second finds activating true, clears it and needActive, and only then
            // reaches onLoginDone. With no invite code, the first success goes straight to
            // onLoginDone.
            if (activating) {
                activating = false
                SessionDataManager.userData?.needActive = false
            } else if (pendingInviteCode.isNotEmpty()) {
                activate(pendingInviteCode)
                pendingInviteCode = ""
                return
            }
            onLoginDone(true)
        }

        override fun onError(message: String?) {
            dismissLoading()
            showToast(message)
        }

        override fun onBindError(message: String?) = onError(message)

        override fun onCodeSent(account: String?, type: Int) = this@HWLoginActivity.onCodeSent(account ?: "")

        override fun onCodeError(account: String?, type: Int, message: String?) =
            this@HWLoginActivity.onCodeFailed(message)
    }

    private val tokenView = object : TokenLoginPresenter.LoginView {
        override fun onLoginSuccess() {
            tokenPresenter.saveLoginData()
            // The view shows its success state, then reports onSuccess.
            autoLoginFragment?.showLoginSuccess()
        }

        override fun onLoginFailed(e: SdkException) {
            // The dialog is dropped and the normal first page is shown, so a rejected saved token
            // falls back to a manual login.
            autoLoginFragment?.dismissAllowingStateLoss()
            autoLoginFragment = null
            showToast(e.errorMessage)
            pushPage(createFirstPage())
        }
    }

    private val autoLoginListener = object : AutoLoginWaitingFragment.AutoLoginListener {
        override fun onAutoLogin(lastToken: String?, lastOpenType: String?) {
            // A null token is sent as an empty string; the saved open type is not used here.
            tokenPresenter.autoLogin(lastToken ?: "")
        }

        override fun onSuccess() {
            autoLoginFragment = null
            onLoginDone(false)
        }

        override fun onCancel() {
            autoLoginFragment = null
            // The check keeps a second first page from being stacked when a page is already there.
            if (pages.isEmpty()) {
                pushPage(createFirstPage())
            }
        }
    }

    override fun sendEmailCode(email: String, type: Int) {
        showLoading("")
        loginPresenter.sendEmailCode(email, type)
    }

    override fun onRegister(email: String, password: String, code: String?, inviteCode: String) {
        // The presenter shows its own waiting dialog.
        pendingInviteCode = inviteCode
        // The invite code is not sent with the registration; it goes through activatePlayer
        // afterwards.
        accountPresenter.registerAccount(email, password, code, null)
    }

    /**
     * Both a first send and a resend go through sendEmailCode, so each one ends in onCodeSent or
     * onCodeFailed.
     */
    override fun onEmailSubmitted(account: String, type: Int) = sendEmailCode(account, type)

    override fun onResendCode(token: String, type: Int) = sendEmailCode(token, type)

    override fun onResetPassword(token: String, code: String, password: String) {
        showLoading("")
        loginPresenter.resetPassword(token, code, password)
    }

    override fun onCancel() = popPage()

    /** Closes the forgot-password or the invite-code page; an account left unactivated is dropped. */
    override fun onClose() {
        if (pages.lastOrNull() is InviteCodeFragment) {
            SessionDataManager.clearSession()
            // popPage cannot remove a lone page, which is the case when activation was asked for
            // right after an auto-login with no pages. The list is then reset to a fresh first
            // page.
            if (pages.size == 1) {
                pages.clear()
                pushPage(createFirstPage())
                return
            }
        }
        popPage()
    }

    override fun onInviteCodeSubmit(code: String) = activate(code)

    override fun onContinue() {
        // The tips page is removed before the guest login starts, so it is no longer on screen
        // when the result arrives.
        popPage()
        guestLogin()
    }

    override fun onRegister() {
        popPage()
        pushPage(RegisterFragment.newInstance())
    }

    override fun onTomatoRegister() = onRegister()

    /**
     * Backing out of the waiting dialog only hides it; nothing here cancels the request that was
     * sent.
     */
    override fun onWaitingDialogBackPressed() = dismissLoading()

    /** A failed activation (AccountPresenter posts it): the invite-code page lets the player retry. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ActionEvent) {
        super.onMessageEvent(event)
        // Handled only while an activation started here is running. If the invite-code page is on
        // screen, the player stays there to retry. If the activation came from a registration, the
        // failure is toasted and onLoginDone decides: it pushes the invite-code page if the server
        // still wants activation.
        if ("action.active_invite_code" == event.action && activating) {
            activating = false
            dismissLoading()
            if (pages.lastOrNull() !is InviteCodeFragment) {
                showToast(event.message)
                onLoginDone(true)
            }
        }
    }

    /** Epic's sign-in screen posts its account on the EventBus; it logs in as the other providers' results do. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(m: MessageWrap) = loadingDialog.onSuccess(m.uid, m.userName, m.accessToken, m.appToken, m.openType)

    /** The providers start their screens from this activity, so their results come here. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the top page gets the result, and only while it is attached.
        pages.lastOrNull()?.takeIf { it.isAdded }?.onActivityResult(requestCode, resultCode, data)
    }

    /** Back goes to the page on screen; a page that does not take it closes, back to the one below. */
    override fun onBackPressedHandled(): Boolean {
        // After a success the screen is closing, so back is swallowed.
        if (loginDone) {
            return true
        }
        // No page yet: the auto-login view is up, and it cannot be backed out of.
        val page = pages.lastOrNull() ?: return true
        if (page.onBackPressed()) {
            return true
        }
        if (pages.size > 1) {
            popPage()
            return true
        }
        // At the bottom page back is not handled here, and returning false leaves it to
        // BaseActivity.
        return false
    }

    companion object {
        private const val KEY_AUTO_LOGIN = "auto_login"

        /** The open type of the login button tapped last ("1" guest, "13" email, "8" Google, ...). */
        @JvmStatic
        var tappedOpenType: String = ""

        /**
         * Opens the login screen. With autoLogin, a saved login token (unless the game turned
         * auto-login off) is tried first, behind a short countdown the player can stop.
         */
        @JvmStatic
        fun start(activity: Activity, autoLogin: Boolean) {
            // The flag travels as the auto_login extra that onCreate reads.
            activity.startActivity(Intent(activity, HWLoginActivity::class.java).putExtra(KEY_AUTO_LOGIN, autoLogin))
        }
    }
}
