/*
 * Wraps the email, password and code inputs of an inflated layout. It finds each view by id,
 * tolerates any of them being absent, and wires input filters, clear buttons, the password
 * visibility toggle and the send-code countdown. Send-code taps reach the next-step listener only
 * after an email check, while submit taps go straight to the submit listener. Hosts read values
 * through getEmail, getPassword and getCode, which return "" with a toast on bad input. Hosts call
 * startCountdown after a send succeeds and resetCountdown after it fails.
 */
package com.torrelia.login

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.gamesdk.login.InputFilterFactory
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference

/**
 * 登录表单视图
 *
 * 封装登录页面的表单逻辑，包括：
 * - 邮箱输入框、密码输入框、验证码输入框
 * - 清除按钮、密码显示切换、发送验证码按钮
 */
class EmailCodeFormView(activity: Activity?, parentView: View) {
    
    /**
     * Held strongly and used for the countdown label. Toasts go through activityRef instead.
     */
    private var activity: Activity? = activity
    private var rootView: View? = parentView
    /**
     * All the view references below stay null when the layout lacks the id, so every use goes
     * through a safe call or an explicit null check.
     */
    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null
    private var emailClearButton: ImageView? = null
    private var passwordClearButton: ImageView? = null
    private var passwordEyeButton: ImageView? = null
    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null


    /**
     * Row containers. Of these, only codeLayout is read, to decide whether the code must be valid.
     */
    private var emailLayout: LinearLayout? = null
    private var codeLayout: LinearLayout? = null
    private var passwordLayout: LinearLayout? = null


    /**
     * Receives send-code taps that passed the email check. While it is null, those taps do
     * nothing.
     */
    private var nextStepListener: View.OnClickListener? = null


    private var isCodeLoginMode = false
    /**
     * Toasts look up the activity through this weak reference, so they may get null once it is
     * collected.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)

    /**
     * Set in initViews around the send-code button and the email-checking click handler built
     * there.
     */
    private var countdown: CountDownHelper? = null

    /**
     * initViews must run first, because bindListeners and the countdown attach to the views it
     * looks up.
     */
    init {
        initViews(parentView)
        bindListeners()
    }

    private fun initViews(parentView: View) {
        
        // Each lookup returns null when the layout has no such id. The rest of the class checks
        // every field before it uses it.
        emailLayout = parentView.findViewById<LinearLayout?>(R.id.ll_email)
        codeLayout = parentView.findViewById<LinearLayout?>(R.id.ll_code)
        passwordLayout = parentView.findViewById<LinearLayout?>(R.id.ll_password)
        
        emailInput = parentView.findViewById<EditText?>(R.id.et_email)
        passwordInput = parentView.findViewById<EditText?>(R.id.et_password)
        codeInput = parentView.findViewById<EditText?>(R.id.et_code)
        emailClearButton = parentView.findViewById<ImageView?>(R.id.iv_email_clear)
        passwordClearButton =
            parentView.findViewById<ImageView?>(R.id.iv_password_clear)
        passwordEyeButton = parentView.findViewById<ImageView?>(R.id.iv_password_eye)
        submitButton = parentView.findViewById<Button?>(R.id.btn_submit)
        sendCodeButton = parentView.findViewById<Button?>(R.id.btn_send_code)

        // btn_send_code is required, and a layout without it throws here. Send-code clicks reach
        // nextStepListener only when there is no email field or getEmail passes. getEmail shows
        // its own toast on failure.
        countdown = CountDownHelper(
            this.sendCodeButton!!,
            // 邮箱有效时才回调下一步监听
            ClickAction(View.OnClickListener { v: View? ->
                if (this.emailInput == null || InputValidator.isValidEmail(
                        getEmail()
                    )
                ) {
                    // The listener is read at tap time, so one set after construction still takes
                    // effect.
                    if (this.nextStepListener != null) {
                        this.nextStepListener!!.onClick(v)
                    }
                }
            })
        )
    }
    
    private fun bindListeners() {
        if (this.passwordInput != null) {
            // Password input is capped at 20 characters and email at 100. Both also pass through
            // the InputFilterFactory filter.
            passwordInput!!.setFilters(
                arrayOf<InputFilter?>(
                    InputFilterFactory.createFilter(),
                    InputFilter.LengthFilter(20)
                )
            )
        }
        if (this.emailInput != null) {
            emailInput!!.setFilters(
                arrayOf<InputFilter?>(
                    InputFilterFactory.createFilter(),
                    InputFilter.LengthFilter(100)
                )
            )
        }
        
        // The email clear button follows whether the field is empty, for typed, pasted and
        // programmatic changes alike.
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The clear button shows only while the field has text.
                if ("" != emailInput?.getText().toString()) {
                    emailClearButton?.setVisibility(View.VISIBLE)
                } else {
                    emailClearButton?.setVisibility(View.GONE)
                }
                validateInputs()
            }
        })
        
        emailInput?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        
        emailClearButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires the watcher above, and that watcher hides this button
                // again.
                emailInput?.setText("")
            }
        })


        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 删除输入中的中日韩统一表意文字
                var index = 0
                // index advances only past a kept character, so runs of ideographs are all
                // removed. For example, "a一一b" becomes "ab". Each delete fires this watcher again
                // on the shortened text, and that inner pass finds nothing left to remove.
                if (s!!.length > 0) {
                    while (index < s.length) {
                        if (s[index] >= '一' && s[index] < '\uA000') {
                            s.delete(index, index + 1)
                        } else {
                            ++index
                        }
                    }
                }

                if ("" != passwordInput?.getText().toString()) {
                    // In code-login mode the eye button is left as it is, while the clear button
                    // still tracks the text.
                    if (!isCodeLoginMode) {
                        passwordEyeButton?.setVisibility(View.VISIBLE)
                    }
                    passwordClearButton?.setVisibility(View.VISIBLE)
                } else {
                    if (!isCodeLoginMode) {
                        passwordEyeButton?.setVisibility(View.GONE)
                    }
                    passwordClearButton?.setVisibility(View.GONE)
                }
                validateInputs()
            }
        })

        // 密码显示/隐藏
        passwordEyeButton?.setOnClickListener(View.OnClickListener {
            // This is an identity check against the shared instance. Any other method, the masked
            // one included, counts as hidden, so a click reveals the text. Both branches move the
            // cursor to the end.
            if (passwordInput?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
                passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                passwordInput?.getText()?.let { passwordInput?.setSelection(it.length) }
                // The open-eye icon marks the revealed state and the closed-eye icon marks the
                // masked state.
                passwordEyeButton?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                passwordInput?.getText()?.let { passwordInput?.setSelection(it.length) }
                passwordEyeButton?.setImageResource(R.drawable.hw_eye_close)
            }
        })
        

        passwordClearButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The password watcher then hides the clear button, and also the eye button unless
                // code-login mode is on.
                passwordInput?.setText("")
            }
        })
        

        // The code field has no clear button or filter. It only triggers revalidation on each
        // edit.
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validateInputs()
            }
        })
        

        // Taps reach submitListener without any check here. The host validates through getters
        // such as getCode.
        submitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (submitListener != null) {
                    submitListener!!.onClick(v)
                }
            }
        })
    }

    /**
     * Strings resolve through SDKImpl, so they do not depend on activity being non-null.
     */
    private fun getString(resId: Int): String = SDKImpl.getInstance().getContext().getResources().getString(resId)
    
    /**
     * A missing field counts as valid. The code also counts as valid while its row is GONE, so it
     * only matters when the row is shown.
     */
    private fun validateInputs(): Boolean {
        // Returns whether every present field passes InputValidator. The text watchers call it
        // after each edit.
        val emailValid = this.emailInput == null || InputValidator.isValidEmail(
            emailInput!!.getText().toString()
        )
        

        val passwordValid = this.passwordInput == null || InputValidator.isValidPassword(
            passwordInput!!.getText().toString()
        )

        // The null check comes first, so the safe call below never turns a missing field into the
        // text "null".
        val codeValid = this.codeInput == null
                || (this.codeLayout != null && this.codeLayout!!.getVisibility() == View.GONE)
                || InputValidator.isValidCode(codeInput?.getText().toString())
        
        return emailValid && passwordValid && codeValid
    }
    
    fun getEmail(): String {
        // If emailInput is null, the safe call yields the text "null", which is checked like any
        // other input. Invalid input returns "" after a toast, so callers should treat an empty
        // result as a rejection.
        var email = emailInput?.getText().toString()
        if (!InputValidator.isValidEmail(email)) {
            email = ""
            ToastHelper.showToast(activityRef.get(), this.getString(R.string.gs_common_error_email_invalid))
        }
        return email
    }
    
    fun getPassword(): String {
        // Same rule as getEmail: an invalid password gives "" plus a toast.
        var password = passwordInput?.getText().toString()
        if (!InputValidator.isValidPassword(password)) {
            password = ""
            ToastHelper.showToast(activityRef.get(), this.getString(R.string.gs_common_error_password_invalid))
        }
        return password
    }
    
    /**
     * Returns the typed code when valid. Otherwise, with mail verification closed in the product
     * config, a fixed "000000" stands in. Failing that it returns "" with a toast: the empty-field
     * message if the field exists and is blank, and the invalid-code message otherwise, including
     * when there is no code field.
     */
    fun getCode(): String {
        // Starts empty, so a failing path without the config bypass returns "".
        var code = ""
        if (codeInput != null && InputValidator.isValidCode(codeInput!!.getText().toString())) {
            code = codeInput?.getText().toString()
        } else {
            // 根据产品配置跳过验证码
            if (SessionDataManager.getInitData().productConfig.closeBdMailVerify) {
                // The fixed code goes back like a typed one, and callers cannot tell the two
                // apart.
                code = "000000"
            } else {
                if (codeInput != null && codeInput!!.getText().toString().length == 0) {
                    ToastHelper.showToast(activityRef.get(), this.getString(R.string.gs_common_error_code_empty))
                } else {
                    ToastHelper.showToast(activityRef.get(), this.getString(R.string.gs_common_error_code_invalid))
                }
            }
        }
        return code
    }
    
    /**
     * Lets the host read or watch the email field directly. It is null when the layout has no
     * et_email.
     */
    fun getEmailInput(): EditText? {
        return this.emailInput
    }
    
    /**
     * Besides resetting the timer, this restores the button label and re-enables the button.
     */
    fun resetCountdown() {
        countdown?.reset()
        // Here the label comes from SDKImpl's context, while startCountdown takes it from
        // activity.
        sendCodeButton?.setText(this.getString(R.string.gs_common_btn_send_code))
        sendCodeButton?.setEnabled(true)
    }
    
    fun clearInputs() {
        // Each setText fires its watcher, so the clear buttons hide as the fields empty.
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    fun startCountdown(seconds: Int) {
        if (countdown != null)
            // The label falls back to "" when activity is null.
            countdown!!.startCountDown(activity?.getString(R.string.gs_common_btn_send_code) ?: "", seconds)
    }

    /**
     * Can be called at any time after construction. Passing null makes submit taps do nothing.
     */
    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    /**
     * Its initializer runs after the init block, so a value set during construction would be reset
     * to null. The submit click reads it only later.
     */
    private var submitListener: View.OnClickListener? = null

    /**
     * Same contract as setSubmitListener, for send-code taps that pass the email check.
     */
    fun setNextStepListener(listener: View.OnClickListener?) {
        this.nextStepListener = listener
    }
}
