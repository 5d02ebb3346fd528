/*
 * Shows the DMA consent screen with two checkboxes, each pre-filled from the "SDK_DMA_OPTION"
 * store. Continue applies the ticked values to ConsentManager, syncs them through DmaSyncManager
 * and stores them with "had_show" set. Back stores both choices as false. onDestroy releases
 * ConsentManager and runs SdkInitializer.initAdjust on every destroy, after the choice was saved
 * when the screen was closed by Continue or Back.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.ActivityHelper
import com.core.login.ConsentManager
import com.core.login.DmaSyncManager
import com.torrelia.login.SdkInitializer

/**
 * DMA 弹窗 Activity
 */
class DMAOptionActivity : BaseActivity() {

    /**
     * Set in initViews. If a view id is missing, the field stays null and Continue sends false for
     * that option.
     */
    private var adCheckBox: CheckBox? = null
    private var userDataCheckBox: CheckBox? = null

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DMAOptionActivity::class.java))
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

        // A missing stored value defaults to true, so both boxes start ticked the first time.
        adCheckBox?.isChecked = ActivityHelper.getBoolean(this, "SDK_DMA_OPTION", "ad_personalization", true)
        userDataCheckBox?.isChecked = ActivityHelper.getBoolean(this, "SDK_DMA_OPTION", "user_data", true)

        findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            saveOptions(
                adCheckBox?.isChecked ?: false,
                userDataCheckBox?.isChecked ?: false
            )
            finish()
        }
    }

    private fun saveOptions(adPersonalization: Boolean, userData: Boolean) {
        // Consent is applied and synced before the values are stored. "had_show" marks that the
        // dialog has been answered, whichever way.
        ConsentManager.getInstance().setConsent(adPersonalization, userData)
        DmaSyncManager.getInstance().sync(this, adPersonalization, userData)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "ad_personalization", adPersonalization)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "user_data", userData)
        ActivityHelper.putBoolean(this, "SDK_DMA_OPTION", "had_show", true)
    }

    /**
     * Back counts as refusing both options and goes through the same saveOptions path as Continue.
     */
    override fun onBackPressedHandled(): Boolean {
        // 返回键默认不收集数据
        saveOptions(false, false)
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, so Adjust is set up only after this screen goes away.
        ConsentManager.getInstance().release(SDKImpl.getInstance().context)
        SdkInitializer.initAdjust(this)
    }
}
