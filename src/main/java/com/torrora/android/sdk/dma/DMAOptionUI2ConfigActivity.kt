/*
 * Shows the detailed consent screen: two tabs, each an OptionFragment listing DataItems, plus
 * reject-all, accept-all and confirm buttons and links to the privacy and agreement pages. The
 * choice lives in one companion field, firebaseConsent. onCreate loads it from stored options, the
 * buttons and OptionListAdapter's checkboxes write it, and the fragments' adapters read it when
 * refreshed. Confirm passes it to HWFirebaseManager as a boolean, while back always passes false.
 * Tab switching goes through showFragment, which hides every fragment and then shows or adds the
 * chosen one.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrelia.login.AccountApi
import com.torrelia.login.ActivityHelper
import com.torrelia.login.DataItem
import com.torrelia.login.SessionDataManager

class DMAOptionUI2ConfigActivity : BaseActivity() {

    companion object {

        // 0 开关关闭，1 开关开启
        private var firebaseConsent = 1;

        /**
         * The value lives in the companion, so every instance and OptionListAdapter share it. It
         * outlives a single screen, which is why onCreate reloads it each time.
         */
        fun getFirebaseConsent(): Int {
            return firebaseConsent
        }

        fun setFirebaseConsent(consent: Int) {
            firebaseConsent = consent
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
            activity.startActivity(intent)
        }

        private fun openPrivacy(activity: DMAOptionUI2ConfigActivity, view: View) {
            val agreement = SessionDataManager.getAgreement()
            // Returns without opening anything when SessionDataManager has no agreement or the
            // agreement has no URL. onCreate calls AccountApi.loadAgreement after the views are
            // set up.
            if (agreement == null) return
            val url = agreement.privacy
            if (url == null) return
            WebActivity.start(activity, "", url)
        }

        private fun openAgreement(activity: DMAOptionUI2ConfigActivity, view: View) {
            val agreement = SessionDataManager.getAgreement()
            if (agreement == null) return
            val url = agreement.agreement
            if (url == null) return
            WebActivity.start(activity, "", url)
        }

        private fun onCategoryClick(activity: DMAOptionUI2ConfigActivity, view: View) {
            // The selected tab label gets the title colour and the other label white, then the
            // selected tab's fragment is shown.
            activity.categoryLabel?.setTextColor(activity.resources.getColor(R.color.sdk_dma_option_title))
            activity.servicesLabel?.setTextColor(activity.resources.getColor(R.color.hw_white))
            activity.categoryFragment?.let { activity.showFragment(it) }
        }

        private fun onServicesClick(activity: DMAOptionUI2ConfigActivity, view: View) {
            activity.servicesLabel?.setTextColor(activity.resources.getColor(R.color.sdk_dma_option_title))
            activity.categoryLabel?.setTextColor(activity.resources.getColor(R.color.hw_white))
            activity.servicesFragment?.let { activity.showFragment(it) }
        }

        private fun onRejectAll(activity: DMAOptionUI2ConfigActivity, view: View) {
            // Sets the shared value to 0 and redraws every OptionFragment, so each row's checkbox
            // shows unchecked. HWFirebaseManager is not told until confirm.
            setFirebaseConsent(0)

            val fragments = activity.supportFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is OptionFragment) {
                    fragment.refreshAdapter()
                }
            }
        }

        private fun onAcceptAll(activity: DMAOptionUI2ConfigActivity, view: View) {
            setFirebaseConsent(1)

            val fragments = activity.supportFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is OptionFragment) {
                    fragment.refreshAdapter()
                }
            }
        }

        private fun onConfirmClick(activity: DMAOptionUI2ConfigActivity, view: View) {
            Log.d("GSDMAUI2ConfigAct", "Accept")

            // Only 1 maps to true, and 0 or any other value becomes false. Example: after
            // reject-all, consent is 0, so this calls setDMAConfig(false).
            var consent = (getFirebaseConsent() == 1);
            HWFirebaseManager.getInstance().setDMAConfig(consent)
            activity.finish()
        }
    }

    private var categoryFragment: OptionFragment? = null
    private var servicesFragment: OptionFragment? = null
    private var categoryLabel: TextView? = null
    private var servicesLabel: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2_config)

        // Reloaded on every create, overwriting whatever an earlier screen left in the companion
        // field. The default is 1 (consent on) when nothing is stored.
        firebaseConsent = ActivityHelper.readInt(this, "SDK_DMA_OPTION", "firebase", 1)

        setupViews()
        AccountApi.loadAgreement()
    }

    private fun setupViews() {
        // 设置隐私链接
        findViewById<TextView>(R.id.tv_privacy)?.setOnClickListener { view ->
            openPrivacy(this, view)
        }

        // 设置协议链接
        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener { view ->
            openAgreement(this, view)
        }

        // 准备数据
        val categories = arrayListOf(
            DataItem(
                1, "Measurement",
                "These technologies are used to measure performance on both product and marketing, to provide a better service",
                "1. Firebase"
            )
        )

        val services = arrayListOf(
            DataItem(1, "Firebase", "Measurement")
        )

        // 初始化 Fragment
        categoryFragment = OptionFragment.newInstance(categories)
        // New fragments are built on each create from these in-code lists, and each list is passed
        // through the fragment's arguments as parcelables.
        servicesFragment = OptionFragment.newInstance(services)

        // 设置标签
        categoryLabel = findViewById<TextView>(R.id.tv_catagories)
        servicesLabel = findViewById<TextView>(R.id.tv_services)

        categoryLabel?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesLabel?.setTextColor(resources.getColor(R.color.hw_white))

        // 设置标签点击事件
        categoryLabel?.setOnClickListener { view ->
            onCategoryClick(this, view)
        }

        servicesLabel?.setOnClickListener { view ->
            onServicesClick(this, view)
        }

        // 拒绝所有按钮
        findViewById<Button>(R.id.btn_1)?.setOnClickListener { view ->
            onRejectAll(this, view)
        }

        // 接受所有按钮
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { view ->
            onAcceptAll(this, view)
        }

        // 确认按钮
        findViewById<Button>(R.id.btn_3)?.setOnClickListener { view ->
            onConfirmClick(this, view)
        }

        // 显示初始 Fragment
        categoryFragment?.let { showFragment(it) }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2ConfigAct", "Back button pressed")
                // Leaving by back passes false whatever the checkboxes show, and BaseActivity's
                // earlier-added callback is not reached.
                HWFirebaseManager.getInstance().setDMAConfig(false);
                finish()
            }
        })
    }

    private fun showFragment(fragment: OptionFragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()

        // 隐藏所有 fragment
        for (f: Fragment in fragmentManager.fragments) {
            // Every fragment the manager holds is hidden, including the target; the show that
            // follows in the same transaction makes the target visible again.
            transaction.hide(f)
        }

        // 显示或添加目标 fragment
        if (!fragment.isAdded) {
            transaction.add(R.id.fragment_container, fragment)
        } else {
            transaction.show(fragment)
        }

        transaction.commit()
        // commit is asynchronous, so a fragment added just now has no adapter yet and this call
        // does nothing; its view builds the adapter from the current consent anyway. For an
        // already added fragment, this redraws the rows from the shared value.
        fragment.refreshAdapter()
    }
}
