/*
 * Opens a mail app with a pre-filled message through an ACTION_SENDTO intent. The mailto: data
 * means only apps that handle that scheme can match it. sendEmail is the single-recipient form of
 * sendEmailWithCopies.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object EmailSender {

    fun sendEmail(activity: Activity, email: String, title: String, content: String) {
        sendEmailWithCopies(activity, arrayOf(email), null, title, content)
    }

    fun sendEmailWithCopies(activity: Activity, email: Array<String>, cc: Array<String>?, title: String, content: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, email)
            // A null or empty cc array, an empty subject and an empty body are all left out of the
            // intent.
            if (cc != null && cc.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_CC, cc)
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
            }
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra(Intent.EXTRA_TEXT, content)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            ToastHelper.showToast(activity, e.message)
        }
    }
}
