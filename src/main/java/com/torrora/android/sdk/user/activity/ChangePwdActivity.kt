/*
 * Lets the user change their password. Both fields are filtered and checked locally, then sent to
 * the ChangePasswordPresenter, which reports back through onPasswordChanged or
 * onPasswordChangeFailed. A loading indicator is shown before the request and dismissed in either
 * callback. Each password field has an eye icon that flips it between hidden and plain text. On
 * success the screen closes only after the success dialog is dismissed, and then the user center
 * opens.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.ChangePasswordPresenter
import com.gamesdk.login.InputFilterFactory
import com.torrelia.login.InputValidator
import com.gamesdk.login.MessageDialog
import com.torrelia.login.ToastHelper

class ChangePwdActivity : MvpBaseActivity<ChangePasswordPresenter>(), ChangePasswordPresenter.ChangePasswordView {
    private var newPwdEye: ImageView? = null
    private var newPwdEdit: EditText? = null
    private var submitButton: TextView? = null
    private var oldPwdEye: ImageView? = null
    private var oldPwdEdit: EditText? = null

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }

    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this)
    }

    override fun onPasswordChanged() {
        this.dismissLoading()
        // Closing and opening the user center both wait for the dialog's dismissal, so the success
        // message stays visible until the user closes it.
        MessageDialog.create().show(this.getSupportFragmentManager(), this.getString(R.string.gs_user_toast_change_pwd_success), object : MessageDialog.Callback {
            override fun onDismiss() {
                this@ChangePwdActivity.finish()
                SDKImpl.getUserCenterManager().openUserCenter(this@ChangePwdActivity)
            }
        })
    }

    override fun onPasswordChangeFailed(msg: String) {
        this.dismissLoading()
        ToastHelper.showToast(this, msg)
    }

    fun initViews() {
        this.newPwdEdit = this.findViewById(R.id.et_new_pw)
        this.oldPwdEdit = this.findViewById(R.id.et_old_pw)
        this.submitButton = this.findViewById(R.id.bt_submit)
        this.newPwdEye = this.findViewById(R.id.iv_password_eye_new)
        this.oldPwdEye = this.findViewById(R.id.iv_password_eye_old)

        newPwdEye?.setOnClickListener {
            onNewPwdEyeClick()
        }
        oldPwdEye?.setOnClickListener {
            onOldPwdEyeClick()
        }

        this.submitButton?.setClickable(false)
        this.submitButton?.setOnClickListener {
            onSubmitClick()
        }

        // Both fields share the same filter from InputFilterFactory plus a 20-character cap, so
        // typing or pasting beyond 20 characters is cut off.
        this.newPwdEdit?.filters = arrayOf<InputFilter>(InputFilterFactory.createFilter(), InputFilter.LengthFilter(20))
        this.oldPwdEdit?.filters = arrayOf<InputFilter>(InputFilterFactory.createFilter(), InputFilter.LengthFilter(20))
        this.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onExitClick()
        }
    }

    /**
     * Toggles visibility by comparing the current transformation method with the shared
     * HideReturnsTransformationMethod instance. Anything else, including the initial password
     * mask, switches to plain text and the open-eye icon; plain text switches back to the mask.
     */
    private fun onOldPwdEyeClick() {
        if (HideReturnsTransformationMethod.getInstance() != this.oldPwdEdit?.getTransformationMethod()) {
            this.oldPwdEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Each swap of the transformation method is followed by moving the cursor to the end
            // of the text, so the user keeps typing where they left off.
            this.oldPwdEdit?.setSelection(this.oldPwdEdit?.getText()?.length ?: 0)
            this.oldPwdEye?.setImageResource(R.drawable.hw_eye_open)
        } else {
            this.oldPwdEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
            this.oldPwdEdit?.setSelection(this.oldPwdEdit?.getText()?.length ?: 0)
            this.oldPwdEye?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    /**
     * Same toggle as onOldPwdEyeClick, acting on the new-password field and its icon.
     */
    private fun onNewPwdEyeClick() {
        if (HideReturnsTransformationMethod.getInstance() != this.newPwdEdit?.getTransformationMethod()) {
            this.newPwdEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            this.newPwdEdit?.setSelection(this.newPwdEdit?.getText()?.length ?: 0)
            this.newPwdEye?.setImageResource(R.drawable.hw_eye_open)
        } else {
            this.newPwdEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
            this.newPwdEdit?.setSelection(this.newPwdEdit?.getText()?.length ?: 0)
            this.newPwdEye?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun onSubmitClick() {
        val newPwd: String = this.newPwdEdit?.text.toString()
        val oldPwd: String = this.oldPwdEdit?.text.toString()
        // Both passwords go through InputValidator first, and only then comes the equality check.
        // For example, old and new both set to the same valid value pass validation and are
        // stopped by gs_user_error_pwd_equal.
        if (!InputValidator.isValidPassword(oldPwd) || !InputValidator.isValidPassword(newPwd)) {
            ToastHelper.showToastById(this, R.string.gs_common_error_password_invalid)
            return
        }
        if (oldPwd == newPwd) {
            ToastHelper.showToastById(this, R.string.gs_user_error_pwd_equal)
            return
        }
        // Only reached with two valid, different passwords; the loading shown here is dismissed by
        // whichever presenter callback arrives.
        this.showLoading("")
        this.presenter.changePassword(oldPwd, newPwd)
    }

    private fun onExitClick() {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.hw_activity_changepassword)
        this.initViews()
    }
}
