/*
 * Makes agreement text open the matching agreement page in WebActivity when tapped, and draws it
 * in a colour resource with no underline. Type 1 maps to the service terms, 2 to the privacy
 * policy, and any other value to the third-party terms.
 */
package com.torrelia.login

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.WebActivity
import java.lang.ref.WeakReference

class AgreementSpan @JvmOverloads constructor(
    activity: Activity,
    private val agreementType: Int,
    private var colorRes: Int = R.color.qg_agreement_service_and_policy_color
) : ClickableSpan() {

    private val activityRef = WeakReference(activity)

    override fun onClick(widget: View) {
        val data = SessionDataManager.agreement
        val (title, url) = when (agreementType) {
            1 -> R.string.qg_agreement_service to data?.agreement
            2 -> R.string.qg_agreement_policy to data?.privacy
            else -> R.string.qg_agreement_third_service to data?.thirdAgreement
        }
        val activity = activityRef.get()
        // If the cached agreement, its URL or the activity is missing, the tap only starts a
        // reload, so the user has to tap again after the data arrives.
        if (data != null && url != null && activity != null) {
            WebActivity.start(activity, activity.getString(title), url)
        } else {
            AccountApi.loadAgreement()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        SDKImpl.getInstance().getContext()?.let {
            ds.color = ContextCompat.getColor(it, colorRes)
        }
        ds.isUnderlineText = false
    }
}
