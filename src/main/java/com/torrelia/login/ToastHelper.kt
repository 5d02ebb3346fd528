/*
 * Shows messages to the user as toasts. With a live activity, showToast and showHtmlToast inflate
 * the qg_toast layout, put the text into its android.R.id.message view and centre it. If the
 * activity is null, destroyed or finishing, both fall back to a plain system toast on the SDK
 * context. showToast posts its work to the UI thread, while showHtmlToast builds the toast on the
 * calling thread.
 */
package com.torrelia.login

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

object ToastHelper {
    /**
     * Reached only through showToast, which has already checked that activity is non-null and
     * alive, so the !! holds on that path.
     */
    private fun showCustomToast(activity: Activity?, msg: String?) {
        val layout = View.inflate(
            activity,
            R.layout.qg_toast,
            activity!!.findViewById<ViewGroup>(R.id.toast_layout)
        )
        val tv = layout.findViewById<TextView>(android.R.id.message)
        tv.text = msg
        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    private fun showSystemToast(message: String?) {
        // Skips empty or null messages, and a missing SDK context, instead of showing a blank
        // toast.
        if (!TextUtils.isEmpty(message) && SDKImpl.getInstance().getContext() != null) Toast.makeText(
            SDKImpl.getInstance().getContext(),
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showHtmlToast(activity: Activity?, msg: String?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            showSystemToast(msg)
            return
        }
        val layout = View.inflate(
            activity,
            R.layout.qg_toast,
            activity.findViewById<ViewGroup>(R.id.toast_layout)
        )
        val tv = layout.findViewById<TextView>(android.R.id.message)
        // FROM_HTML_MODE_LEGACY on API 24 and up keeps the same parsing as the older
        // single-argument fromHtml below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = Html.fromHtml(msg)
        }
        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        // HTML toasts use LENGTH_LONG, while custom plain toasts use LENGTH_SHORT.
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    fun showToastById(activity: Activity?, id: Int) {
        // A null activity gives a null message, so showToast takes its fallback and
        // showSystemToast drops it as empty.
        showToast(activity, activity?.getString(id))
    }

    fun showToast(activity: Activity?, msg: String?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            showSystemToast(msg)
            return
        }
        activity.runOnUiThread { showCustomToast(activity, msg) }
    }
}
