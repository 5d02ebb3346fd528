/*
 * Shows the update prompt for the version held in SessionDataManager's init data, next to the
 * installed version from ConfigReader. Update sends the user to the Play Store listing for the
 * app's package. Later and back both depend on isForceUpdate: when it is set, Later kills the
 * process and back is swallowed; otherwise both just close the screen. A null version counts as
 * not forced.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.ConfigReader
import com.torrelia.login.SessionDataManager

class CheckActivity : BaseActivity() {
    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CheckActivity::class.java))
        }

        private fun onUpdateClick(activity: CheckActivity, view: View) {
            // Google Play 更新
            try {
                // Targets the Play Store app package directly; any exception, such as no activity
                // matching the intent, is caught and printed, leaving the prompt open.
                val uri = Uri.parse("market://details?id=" + SDKImpl.getInstance().context.packageName)
                val intent =  Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun onLaterClick(activity: CheckActivity, view: View) {
            // 取消版本更新，若为强制更新，退出游戏
            val version = SessionDataManager.getInitData().version
            if (version != null && version.isForceUpdate) {
                // 强制更新
                android.os.Process.killProcess(android.os.Process.myPid())
            } else {
                activity.finish()
            }
        }
    }

    private fun showVersionInfo() {
        // 版本信息
        val version =  SessionDataManager.getInitData().version
        // 商店当前版本
        if (version != null) {
            val newVer = resources.getString(R.string.gs_up_label_new_version) + " " + version.versionName
            val spannable = SpannableStringBuilder(newVer)
            // Colours from the first occurrence of the version name to the end: for a label "New
            // version" and name "2.0", newVer is "New version 2.0" and the span covers the last
            // three characters.
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.qg_txt_orange)), newVer.indexOf("" + version.versionName), newVer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_new)?.text = spannable
        }
        // 当前版本
        val currentVersion = ConfigReader.getVersionName(this)
        val curVer = resources.getString(R.string.gs_up_label_current_version) + " " + currentVersion
        val curSpannable = SpannableStringBuilder(curVer)
        // Same colouring for the installed version read from ConfigReader.
        curSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.qg_txt_orange)), curVer.indexOf("" + currentVersion), curVer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_cur)?.text = curSpannable

        // 取消
        findViewById<Button>(R.id.btn_later)?.setOnClickListener { v -> onLaterClick(this, v) }
        // 更新
        findViewById<Button>(R.id.btn_ok)?.setOnClickListener { v -> onUpdateClick(this, v) }
    }

    override fun onBackPressedHandled(): Boolean {
        // 检查是否为强制更新，若是拦截返回按钮，否则不拦截
        val version = SessionDataManager.getInitData().version
        if (version == null || !version.isForceUpdate) {
            finish()
        }
        // True in both branches, so with a forced update the back press is consumed and the screen
        // stays.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_dialog_version_tips)
        showVersionInfo()
    }
}
