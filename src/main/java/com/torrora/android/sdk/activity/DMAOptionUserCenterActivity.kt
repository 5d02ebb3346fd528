/*
 * Reopens the DMA choices from the user center using the same layout and the same "SDK_DMA_OPTION"
 * keys as DMAOptionActivity, so both screens read and write one shared store. Continue applies,
 * syncs and stores the ticked values. Unlike DMAOptionActivity, back saves nothing, and onDestroy
 * neither releases ConsentManager nor runs initAdjust.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.ActivityHelper
import com.core.login.ConsentManager
import com.core.login.DmaSyncManager

/**
 * DMA 设置入口 Activity（用户中心调用）
 */
class DMAOptionUserCenterActivity : BaseActivity() {

    private var adCheckBox: CheckBox? = null
    private var userDataCheckBox: CheckBox? = null

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DMAOptionUserCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_dma_option)
        initViews()
    }

    private fun initViews() {
        adCheckBox = findViewById(R.id.cb_option_ad)
        userDataCheckBox = findViewById(R.id.cb_option_user_data)

        // 从缓存恢复上次设置
        adCheckBox?.isChecked = ActivityHelper.getBoolean(this, "SDK_DMA_OPTION", "ad_personalization", true)
        // A key with no stored value shows as ticked, because the default is true.
        userDataCheckBox?.isChecked = ActivityHelper.getBoolean(this, "SDK_DMA_OPTION", "user_data", true)

        // A missing checkbox counts as false. The screen closes only after the save.
        findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            saveOptions(
                adCheckBox?.isChecked ?: false,
                userDataCheckBox?.isChecked ?: false
            )
            finish()
        }
    }

    /**
     * Sets "had_show" here too, so changing the choice from the user center also marks the dialog
     * as answered.
     */
    private fun saveOptions(adPersonalization: Boolean, userData: Boolean) {
        ConsentManager.getInstance().setConsent(adPersonalization, userData)
        DmaSyncManager.getInstance().sync(this, adPersonalization, userData)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "ad_personalization", adPersonalization)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "user_data", userData)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "had_show", true)
    }
}
