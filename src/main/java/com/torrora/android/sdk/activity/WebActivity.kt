/*
 * Shows the title and loads the URL passed in its launch intent in a WebView with JavaScript on,
 * and the back button finishes the activity.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * Shows a web page of the SDK (agreements, privacy, redeem, top-up) with its title and a back button.
 */
class WebActivity : BaseActivity() {

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"

        @JvmStatic
        fun start(activity: Activity, title: String?, url: String?) {
            activity.startActivity(
                Intent(activity, WebActivity::class.java).putExtra(KEY_TITLE, title).putExtra(KEY_URL, url)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web)
        // The ?. lets the layout leave out the title or back view without a crash; a missing title
        // extra sets the text to null.
        findViewById<TextView>(R.id.tv_title)?.text = intent.getStringExtra(KEY_TITLE)
        findViewById<android.view.View>(R.id.ib_back)?.setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }
}
