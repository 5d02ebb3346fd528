/*
 * Shows a consent screen where both agreement checkboxes must be ticked before confirming, and
 * turns the agreement sentence into two tappable spans. Confirm closes other activities, records
 * consent through ActivityHelper, then either opens HWLoginActivity or re-runs QuickGameManager
 * init, depending on loginMode, which start() writes into companion state before launching. Cancel
 * finishes and kills the process. Two separate link views open the user agreement and privacy
 * policy from whatever agreement SessionDataManager holds, which onCreate asks AccountApi to load.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrelia.login.AccountApi
import com.torrelia.login.ActivityHelper
import com.torrelia.login.AgreementSpan
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DialogHelper
import com.torrelia.login.SdkConfig
import com.torrelia.login.SessionDataManager

class AgreementActivity : BaseActivity() {

    companion object Launcher {
        // 2: open the login screen after confirming, 1: run the SDK init again
        private var loginMode = 2
        @JvmStatic
        fun start(activity: Activity, scene: Int) {
            // Kept in the companion rather than the Intent, so every instance reads the value from
            // the latest start call; a value other than 1 or 2 makes confirm only close screens.
            loginMode = scene
            activity.startActivity(Intent(activity, AgreementActivity::class.java))
        }

        /**
         * Returns silently while no agreement is held or its agreement field is null; a value not
         * starting with http falls back to the bundled qg_agreement_1_url string.
         */
        private fun openUserAgreement(activity: AgreementActivity, view: View) {
            val agreement = SessionDataManager.getAgreement() ?: return
            val url = agreement.agreement ?: return
            if (url.startsWith("http")) {
                WebActivity.start(activity, "", url)
            } else {
                val localUrl = activity.getString(R.string.qg_agreement_1_url)
                WebActivity.start(activity, "", localUrl)
            }
        }

        /**
         * Same flow as openUserAgreement, using the privacy field and qg_agreement_2_url.
         */
        private fun openPrivacyPolicy(activity: AgreementActivity, view: View) {
            val agreement = SessionDataManager.getAgreement() ?: return
            val url = agreement.privacy ?: return
            if (url.startsWith("http")) {
                WebActivity.start(activity, "", url)
            } else {
                val localUrl = activity.getString(R.string.qg_agreement_2_url)
                WebActivity.start(activity, "", localUrl)
            }
        }

        private fun onConfirmClick(activity: AgreementActivity, view: View) {
            // A checkbox missing from the layout is null and skipped, so only boxes that exist
            // must be checked.
            activity.agreeBox1?.let {
                if (!it.isChecked) {
                    activity.showWarningDialog()
                    return
                }
            }
            activity.agreeBox2?.let {
                if (!it.isChecked) {
                    activity.showWarningDialog()
                    return
                }
            }
            // Other activities are finished and consent is stored before the next screen starts;
            // this activity finishes last in every mode.
            ActivityHelper.finishOtherActivities(activity)
            ActivityHelper.setAgreed(activity, true)
            if (2 == loginMode) {
                HWLoginActivity.start(activity, false)
            } else if (1 == loginMode) {
                QuickGameManager.getInstance().init(SDKImpl.getInstance().appId, SessionDataManager.getExtraData(), CallbackRegistry.getSdkCallback())
            }
            activity.finish()
        }

        private fun onCancelClick(activity: AgreementActivity, view: View) {
            activity.finish()
            // Declining ends the app rather than returning to the caller.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    private fun showWarningDialog() {
        val title = getString(R.string.gs_common_title_notification)
        val message = getString(R.string.qg_agree_warning)
        DialogHelper.showMessageDialog(this, title, message, null)
    }

    /**
     * Filled by initViews; null before it runs or when the layout lacks the id.
     */
    private var agreeBox1: CheckBox? = null
    private var agreeBox2: CheckBox? = null
    private var agreementText: TextView? = null
    fun initViews() {
        agreeBox1 = findViewById(R.id.cb_agree_1)
        agreeBox2 = findViewById(R.id.cb_agree_2)
        val activity = this
        findViewById<View>(R.id.btn_cancel).setOnClickListener { v -> onCancelClick(activity, v) }
        findViewById<View>(R.id.btn_confirm).setOnClickListener { v -> onConfirmClick(activity, v) }

        // 解析协议内容
        val content = getString(R.string.qg_agree_service_and_policy)
        // Example with 《 marks: in "Read 《A》 and 《B》" start1=5, end1=7, start2=13, end2=15, giving
        // spans [5,8) and [13,16) that include both brackets. Corner-bracket and straight-quote
        // texts are parsed the same way, with later searches starting past an earlier mark.
        var start1: Int
        var end1: Int
        var start2: Int
        var end2: Int
        if (content.contains("\u300a")) { //《符号类型
            start1 = content.indexOf("\u300a")
            end1 = content.indexOf("\u300b")
            start2 = content.indexOf("\u300a", start1 + 1)
            end2 = content.indexOf("\u300b", end1 + 1)
        } else if (content.contains("\u300c")) { //「符号类型
            start1 = content.indexOf("\u300c")
            end1 = content.indexOf("\u300d", start1 + 1)
            start2 = content.indexOf("\u300c", end1 + 1)
            end2 = content.indexOf("\u300d", start2 + 1)
        } else {
            start1 = content.indexOf("\"")
            end1 = content.indexOf("\"", start1 + 1)
            start2 = content.indexOf("\"", end1 + 1)
            end2 = content.indexOf("\"", start2 + 1)
        }
        val spannable = SpannableStringBuilder(content)
        // Only start1 is tested; the +1 on each end makes a span cover its closing mark, and
        // AgreementSpan gets 1 for the first pair and 2 for the second.
        if (start1 != -1) {
            // 协议一
            spannable.setSpan(AgreementSpan(activity, 1), start1, end1 + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.setSpan(AgreementSpan(activity, 2), start2, end2 + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        agreementText = findViewById(R.id.tv_agreement_content)
        // LinkMovementMethod lets taps reach the clickable spans, and the transparent highlight
        // hides the tap selection colour.
        agreementText?.movementMethod = LinkMovementMethod.getInstance()
        agreementText?.highlightColor = ContextCompat.getColor(activity, android.R.color.transparent)
        agreementText?.text = spannable
        val logo = findViewById<ImageView>(R.id.img_logo)
        if (SdkConfig.getInstance().isShowLogo) {
            logo?.visibility = View.VISIBLE
        } else {
            logo?.visibility = View.GONE
        }

        // 用户协议
        val userAgreementText = findViewById<TextView>(R.id.tv_agreement_1)
        userAgreementText?.setOnClickListener { v -> openUserAgreement(activity, v) }

        // 隐私政策
        val privacyText = findViewById<TextView>(R.id.tv_agreement_2)
        privacyText?.setOnClickListener { v -> openPrivacyPolicy(activity, v) }
    }

    /**
     * Returns true and does nothing else, unlike CheckActivity, which finishes first when the
     * update is optional.
     */
    override fun onBackPressedHandled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_agreement)
        initViews()
        // Runs after the views exist; the link handlers return early while SessionDataManager has
        // no agreement.
        AccountApi.loadAgreement()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the text drops the spannable, whose AgreementSpan objects hold a reference to
        // this activity.
        agreementText?.text = null
    }
}
