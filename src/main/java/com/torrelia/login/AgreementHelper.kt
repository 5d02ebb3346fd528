/*
 * Finds each link name inside the localized clause string and marks it with an AgreementSpan: 1
 * for the service link, 2 for the policy link.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.torrora.android.sdk.R

/**
 * The agreement row of the login screens: the clause text with the Terms of Service and the
 * Privacy Policy as links (AgreementSpan), and the layout questions the screens ask.
 */
object AgreementHelper {

    fun bindClauseText(activity: Activity, clauseView: TextView?) {
        // A screen without a clause view is left as it is.
        val view = clauseView ?: return
        val text = activity.getString(R.string.qg_label_clause)
        val spannable = SpannableString(text)
        addLink(spannable, text, activity.getString(R.string.qg_agreement_service), AgreementSpan(activity, 1))
        addLink(spannable, text, activity.getString(R.string.qg_agreement_policy), AgreementSpan(activity, 2))
        view.text = spannable
        // Without LinkMovementMethod the spans are drawn but do not receive taps.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun addLink(spannable: SpannableString, text: String, name: String, span: AgreementSpan) {
        // Only the first occurrence is linked. When a translated clause lacks the name, indexOf
        // gives -1 and that part of the text stays plain.
        val start = text.indexOf(name)
        if (start >= 0) {
            spannable.setSpan(span, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** Whether the login screens show the agreement row (the game's setting). */
    fun isAgreementEnabled(context: Context): Boolean =
        SdkConfig.get().showLoginServicesAndPrivacyPolicy()

    /**
     * True only for ORIENTATION_LANDSCAPE, so an undefined orientation counts as not landscape.
     */
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
