/*
 * Sets up an email input row found inside a parent view: input filters, a clear button, live
 * validity reporting and a final check when the value is read. The TextWatcher shows the clear
 * button only for non-empty text. It also tells validityListener whether the text has at least six
 * characters. getEmail runs the stricter InputValidator check, shows an empty or invalid toast,
 * and switches the container background between its normal and error states. The Activity is held
 * weakly, so a toast may get a null activity once the Activity is gone.
 */
package com.torrelia.login

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.gamesdk.login.InputFilterFactory
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class EmailInputHelper(parentView: View, activity: Activity) {

    interface ValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }

    /**
     * The weak reference keeps the helper from holding the Activity alive, so get() may return
     * null later.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Any of these views may be absent from the layout, and every use of them is null-safe.
     */
    private val emailField: EditText? = parentView.findViewById(R.id.et_email)
    private val container: LinearLayout? = parentView.findViewById(R.id.ll_email)
    private val clearButton: ImageView? = parentView.findViewById(R.id.iv_email_clear)
    /**
     * Assigned after construction, so text changes made before then are not reported.
     */
    var validityListener: ValidityListener? = null

    init {
        // This replaces any filters set in the layout XML and caps input at 100 characters.
        emailField?.filters = arrayOf(InputFilterFactory.createEmailFilter(), InputFilter.LengthFilter(100))

        // setText fires afterTextChanged, which hides the button and reports the field as invalid.
        clearButton?.setOnClickListener { emailField?.setText("") }

        emailField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if ("" == s?.toString()) {
                    clearButton?.visibility = View.GONE
                } else {
                    clearButton?.visibility = View.VISIBLE
                }
                // 邮箱至少6位（简单校验）
                val isValid = (s?.length ?: 0) >= 6
                validityListener?.onValidityChanged(isValid)
            }
        })
    }

    private fun validateEmail(): Boolean {
        val email = emailField?.text.toString()
        val valid = InputValidator.isValidEmail(email)
        if (!valid) {
            // An empty field gets its own message, and any other failed text gets the
            // invalid-format message.
            if (TextUtils.isEmpty(email)) {
                ToastHelper.showToast(activityRef.get(), activityRef.get()?.getString(R.string.gs_common_error_email_empty))
            } else {
                ToastHelper.showToast(activityRef.get(), activityRef.get()?.getString(R.string.gs_common_error_email_invalid))
            }
            container?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            container?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return valid
    }

    /**
     * Returns "" when the check fails, so callers must treat an empty result as a rejection. Every
     * call also updates the toast and the background.
     */
    fun getEmail(): String = if (validateEmail()) emailField?.text.toString() else ""

    fun clearText() {
        // Like the clear button, this fires the watcher, which hides the button and reports false
        // to the listener.
        emailField?.setText("")
    }
}
