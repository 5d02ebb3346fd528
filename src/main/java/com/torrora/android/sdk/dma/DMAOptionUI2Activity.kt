/*
 * Shows the first consent screen with two buttons. The first button records DMA consent as granted
 * through HWFirebaseManager and closes the screen. The second opens DMAOptionUI2ConfigActivity for
 * detailed choices and closes this one. Back records consent as declined and closes.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2Activity::class.java)
            activity.startActivity(intent)
        }

        private fun onAcceptClick(activity: DMAOptionUI2Activity, view: View) {
            Log.d("GSDMAUI2Act", "Accept")

            HWFirebaseManager.getInstance().setDMAConfig(true);
            activity.finish()
        }

        private fun onDeclineClick(activity: DMAOptionUI2Activity, view: View) {
            // The config screen is started before this one finishes, using this activity as the
            // launching context.
            DMAOptionUI2ConfigActivity.start(activity)
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2)

        setupButtons()
    }

    private fun setupButtons() {
        val acceptButton = findViewById<Button>(R.id.btn_1)
        acceptButton?.setOnClickListener { view ->
            onAcceptClick(this, view)
        }

        val configureButton = findViewById<Button>(R.id.btn_2)
        configureButton?.setOnClickListener { view ->
            onDeclineClick(this, view)
        }

        // This callback is added after BaseActivity's, which was added in super.onCreate. The
        // dispatcher tries the most recently added enabled callback first, so this one handles
        // back and BaseActivity's is not reached.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2Act", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false);
                finish()
            }
        })
    }
}
