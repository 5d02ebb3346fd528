/*
 * Binds the email and password fields of a login form to their tip text, alert, clear, eye and
 * dropdown views, all looked up once from the parent view in the constructor. As the user types,
 * text watchers reset each field to its neutral hint state. getEmail and getPassword run
 * validation that switches those same views to an error state, and they return an empty string
 * when the input is invalid. Saved accounts that pass the email check are loaded into
 * accountHistory and prefill the email field; with two or more entries they also enable a dropdown
 * popup. Picking a row fills the field, and deleting a row updates the list, LastLoginManager and
 * the open popup together.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.gamesdk.login.InputFilterFactory
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class LoginFormView(activity: Activity, parentView: View) {
    /**
     * Declares no members; getListener exposes this type but returns null.
     */
    interface LoginHost {
    }

    /**
     * Held weakly so the form does not keep the activity alive; the validators fall back to fixed
     * colors once it has been cleared.
     */
    private val activityRef: WeakReference<Activity>
    /**
     * Each view reference comes from findViewById on the parent view and is null when the id is
     * absent, which is why every use goes through a safe call.
     */
    private val emailLayout: LinearLayout?
    private val emailInput: EditText?
    private val emailClearIcon: ImageView?
    private val emailAlertIcon: ImageView?
    private val emailTipView: TextView?
    private val passwordLayout: LinearLayout?
    private val passwordInput: EditText?
    private val passwordTipView: TextView?
    private val passwordAlertIcon: ImageView?
    private val passwordClearIcon: ImageView?
    private val passwordEyeIcon: ImageView?
    private val moreLayout: FrameLayout?
    private val moreIcon: ImageView?
    private var historyPopup: PopupWindow? = null
    /**
     * Holds only saved accounts that pass InputValidator.isValidEmail, in stored order; the popup
     * rows and the popup height are built from this list, and deleting a row removes the account
     * from it.
     */
    private val accountHistory: MutableList<String> = ArrayList()

    init {
        this.activityRef = WeakReference(activity)
        this.emailLayout = parentView.findViewById(R.id.ll_email)
        this.emailInput = parentView.findViewById(R.id.et_email)
        this.emailClearIcon = parentView.findViewById(R.id.iv_email_clear)
        this.emailAlertIcon = parentView.findViewById(R.id.iv_email_alert)
        this.emailTipView = parentView.findViewById(R.id.tv_tips_email)
        this.passwordLayout = parentView.findViewById(R.id.ll_password)
        this.passwordInput = parentView.findViewById(R.id.et_password)
        this.passwordTipView = parentView.findViewById(R.id.tv_tips_password)
        this.passwordAlertIcon = parentView.findViewById(R.id.iv_password_alert)
        this.passwordClearIcon = parentView.findViewById(R.id.iv_password_clear)
        this.passwordEyeIcon = parentView.findViewById(R.id.iv_password_eye)
        this.moreLayout = parentView.findViewById(R.id.fl_email_more)
        this.moreIcon = parentView.findViewById(R.id.iv_email_more)
        
        // Event listeners
        val onFocusChangedListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus && historyPopup != null && historyPopup!!.isShowing) {
                // Moving focus to either field closes an open account dropdown.
                historyPopup!!.dismiss()
            }
        }
        emailInput?.onFocusChangeListener = onFocusChangedListener
        passwordInput?.onFocusChangeListener = onFocusChangedListener
        
        // Filters
        emailInput?.filters = arrayOf(InputFilterFactory.createFilter(), InputFilter.LengthFilter(100))
        // A click on a field that already has focus causes no focus change, so the click closes
        // the dropdown as well.
        emailInput?.setOnClickListener {
            if (historyPopup != null && historyPopup!!.isShowing) {
                historyPopup!!.dismiss()
            }
        }
        
        // Clearing goes through setText, so the email text watcher then hides the clear icon and
        // the tip.
        emailClearIcon?.setOnClickListener {
            emailInput?.setText("")
        }
        
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any edit first drops the error state that validateEmail may have set and shows the
            // neutral hint in hint color.
            override fun afterTextChanged(s: Editable?) {
                emailAlertIcon?.visibility = View.GONE
                emailTipView?.visibility = View.VISIBLE
                emailTipView?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTipView?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
                
                // For an empty field the clear icon and the tip are hidden again, so the hint only
                // shows while there is text.
                if ("" != s?.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                    emailTipView?.visibility = View.GONE
                }
            }
        })
        
        // Password setup
        passwordInput?.filters = arrayOf(InputFilterFactory.createFilter(), InputFilter.LengthFilter(20))
        // Password input is capped at 20 characters, against 100 for email, and its watcher
        // follows the same reset pattern as the email one, with the eye icon shown and hidden
        // alongside the clear icon.
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                passwordAlertIcon?.visibility = View.GONE
                passwordTipView?.visibility = View.VISIBLE
                passwordTipView?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTipView?.text = activity.resources.getString(R.string.gs_common_msg_password_input_hint)
                
                if ("" != s?.toString()) {
                    passwordClearIcon?.visibility = View.VISIBLE
                    passwordEyeIcon?.visibility = View.VISIBLE
                } else {
                    passwordClearIcon?.visibility = View.GONE
                    passwordEyeIcon?.visibility = View.GONE
                    passwordTipView?.visibility = View.GONE
                }
                this@LoginFormView.getListener()
            }
        })
        
        passwordClearIcon?.setOnClickListener {
            passwordInput?.setText("")
        }
        
        passwordEyeIcon?.setOnClickListener {
            // The password counts as visible only when its transformation is the shared
            // HideReturnsTransformationMethod instance; any other state, including the default
            // password masking, toggles to visible.
            if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }
        
        // Repeated taps on the dropdown area alternate between opening and closing the popup.
        moreLayout?.setOnClickListener {
            if (historyPopup != null && historyPopup!!.isShowing) {
                historyPopup!!.dismiss()
            } else {
                showHistoryPopup()
            }
        }

        // Load history
        val lastLoginInfo = LastLoginManager.getLastLoginInfo()
        if (lastLoginInfo.historyAccount.isEmpty()) {
            moreLayout?.visibility = View.GONE
        } else {
            // Saved entries that fail the email check are skipped, so the number of accounts
            // offered can be smaller than the number stored.
            val iterator = lastLoginInfo.historyAccount.iterator()
            while (iterator.hasNext()) {
                val s = iterator.next()
                if (InputValidator.isValidEmail(s)) {
                    accountHistory.add(s)
                }
            }
            // With one usable account the field is prefilled and no dropdown is offered; with two
            // or more, the first entry is prefilled and the dropdown area becomes tappable.
            if (accountHistory.size == 0) {
                moreLayout?.visibility = View.GONE
            } else if (accountHistory.size == 1) {
                emailInput?.setText(accountHistory[0])
                moreLayout?.visibility = View.GONE
            } else {
                moreLayout?.visibility = View.VISIBLE
                moreLayout?.isClickable = true
                moreLayout?.isFocusable = true
                emailClearIcon?.visibility = View.GONE
                emailInput?.setText(accountHistory[0])
            }
        }
    }

    fun hidePassword() {
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
        // Places the cursor at the end of the text after the transformation changes, or at index 0
        // when there is no text.
        passwordInput?.setSelection(passwordInput.text?.length ?: 0)
        // The closed-eye image marks the masked state and showPassword sets the open one, but the
        // eye click handler decides by reading the transformation, not the image.
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
    }

    fun showPassword() {
        passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput.text?.length ?: 0)
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
    }

    fun dismissPopup() {
        historyPopup?.dismiss()
    }

    /**
     * Runs validateEmail first, so calling this also refreshes the error or hint views; an invalid
     * address yields an empty string rather than the raw text.
     */
    fun getEmail(): String {
        return if (validateEmail()) emailInput?.text.toString() else ""
    }

    /**
     * Same contract as getEmail, using the password check and views.
     */
    fun getPassword(): String {
        return if (validatePassword()) passwordInput?.text.toString() else ""
    }

    fun getListener(): LoginHost? {
        return null
    }

    /**
     * When the check fails, shows the alert icon and an error tip in alert color, choosing the
     * empty-field message for empty text and the invalid-address message otherwise; on success,
     * restores the hint state without changing the tip's visibility.
     */
    private fun validateEmail(): Boolean {
        val text = emailInput?.text.toString()
        val valid = InputValidator.isValidEmail(text)

        if (!valid) {
            emailAlertIcon?.visibility = View.VISIBLE
            emailTipView?.visibility = View.VISIBLE
            // Yellow is used only when the activity has been collected and its resources are
            // unavailable.
            emailTipView?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
            if (TextUtils.isEmpty(text)) {
                emailTipView?.setText(R.string.gs_common_error_email_empty)
            } else {
                emailTipView?.setText(R.string.gs_common_error_email_invalid)
            }
        } else {
            emailAlertIcon?.visibility = View.GONE
            emailTipView?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            emailTipView?.text = activityRef.get()?.resources?.getString(R.string.gs_common_msg_email_input_hint)
        }

        return valid
    }

    /**
     * Follows the same flow as validateEmail, checked with InputValidator.isValidPassword and
     * using the password messages.
     */
    private fun validatePassword(): Boolean {
        val text = passwordInput?.text.toString()
        val valid = InputValidator.isValidPassword(text)

        if (!valid) {
            passwordAlertIcon?.visibility = View.VISIBLE
            passwordTipView?.visibility = View.VISIBLE
            passwordTipView?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
            if (TextUtils.isEmpty(text)) {
                passwordTipView?.setText(R.string.gs_common_error_password_empty)
            } else {
                passwordTipView?.setText(R.string.gs_common_error_password_invalid)
            }
        } else {
            passwordAlertIcon?.visibility = View.GONE
            passwordTipView?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            passwordTipView?.setText(R.string.gs_common_msg_password_input_hint)
        }

        return valid
    }

    private fun showHistoryPopup() {
        // Does nothing when the activity has been collected or the email field is missing.
        activityRef.get()?.let { activity ->
            emailInput?.let { input ->
                hideKeyboard(activity)
                
                val historyView = buildHistoryView(activity, accountHistory, input)
                // Popup width follows the email row, or the field itself when that row is absent;
                // the height fits at most five rows, so 8 accounts with a 120px field give 120 × 5
                // = 600px and the remaining rows scroll.
                historyPopup = PopupWindow(
                    historyView,
                    if (emailLayout != null) emailLayout.width else input.width,
                    input.height * minOf(5, accountHistory.size)
                )
                // Marks the popup as not interacting with the input method, so it is placed
                // without regard to the keyboard, which was hidden just above.
                historyPopup?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                historyPopup?.showAsDropDown(input)
            }
        }
    }

    private fun hideKeyboard(activity: Activity) {
        // Hides the soft keyboard using the window token of the activity's decor view.
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Inflates one row per account, each sized to the popup width and the field height so the
     * height computed from the row count fits them, and wraps the rows in a ScrollView for lists
     * longer than five.
     */
    private fun buildHistoryView(activity: Activity, history: MutableList<String>, input: EditText): View {
        val container = LinearLayout(activity)
        container.setBackgroundColor(Color.TRANSPARENT)
        
        val params = LinearLayout.LayoutParams(
            if (emailLayout != null) emailLayout.width else input.width,
            input.height
        )
        
        for (account in history) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val accountText = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
            accountText.text = account
            
            accountText.setOnClickListener {
                // Choosing a row closes the popup and copies that row's text into the email field.
                dismissHistoryPopup(activity, input, accountText)
            }
            
            val btnDelete = itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            btnDelete.setOnClickListener {
                // The delete button gets this row's views and the shared list, so a removal can
                // also resize or close the popup.
                onHistoryDelete(accountText, input, itemView, container, history)
            }
            
            container.addView(itemView, params)
        }
        
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = layoutParams
        container.setPadding(1, 1, 1, 1)
        container.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // Dividers appear only between rows, not above the first row or below the last.
        container.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        container.dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        container.invalidate()
        
        val scrollView = ScrollView(activity)
        scrollView.addView(container)
        return scrollView
    }

    private fun dismissHistoryPopup(activity: Activity, input: EditText, accountView: TextView) {
        // Closes the popup and resets the email tip to its hint state before setting the field;
        // the setText call also triggers the email text watcher.
        historyPopup?.dismiss()
        
        emailAlertIcon?.let { alertIcon ->
            emailTipView?.let { tipView ->
                alertIcon.visibility = View.GONE
                tipView.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                tipView.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
            }
        }
        
        input.setText(accountView.text.toString())
    }

    private fun onHistoryDelete(
        accountView: TextView,
        input: EditText,
        itemView: View,
        container: LinearLayout,
        history: MutableList<String>
    ) {
        // Removes one account everywhere it is kept: the field if it shows that account, the popup
        // row, the saved logins through LastLoginManager, and the in-memory list, where only the
        // first matching entry is removed.
        val account = accountView.text.toString()
        
        if (input.text.toString() == account) {
            input.setText("")
        }
        
        itemView.visibility = View.GONE
        container.removeView(itemView)
        LastLoginManager.removeAccount(account)
        history.remove(account)
        
        // With no rows left, the more icon is hidden, the popup closes and the list is cleared;
        // otherwise the popup is resized, so 3 remaining accounts with a 100px field give 300px.
        if (container.childCount == 0) {
            moreIcon?.visibility = View.GONE
            if (historyPopup != null) {
                historyPopup!!.dismiss()
            }
            history.clear()
        } else {
            container.invalidate()
            if (historyPopup != null) {
                val width = if (emailLayout != null) emailLayout.width else input.width
                val height = input.height * minOf(5, history.size)
                historyPopup!!.update(width, height)
            }
        }
    }
}
