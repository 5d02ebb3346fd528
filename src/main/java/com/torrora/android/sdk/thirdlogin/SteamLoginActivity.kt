/*
 * Runs Steam sign-in through OpenID 2.0 in a WebView and returns the result to the caller's
 * onActivityResult. onCreate loads the Steam OpenID login page, with return_to and realm built
 * from the "Steam_Game_Domain" config value. When the page redirects to a URL containing
 * openid.mode=id_res, LoginWebViewClient finishes through finishWithOK with the whole URL
 * Base64-encoded in the "token" extra. The caller starts it with Launcher.start and forwards its
 * onActivityResult arguments to Launcher.handleActivityResult, which reports to a LoginCallback
 * with openType "39".
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.ConfigReader
import com.torrelia.login.LoginCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

class SteamLoginActivity : BaseActivity() {
    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, SteamLoginActivity::class.java)
            // Request code 1203 is the one handleActivityResult checks. Results with any other
            // request code are ignored there.
            activity.startActivityForResult(intent, 1203)
        }

        /**
         * RESULT_OK calls onSuccess with the literal string "null" first and the token third.
         * RESULT_CANCELED calls onCancel. Any other code calls onFailure with the "error" extra,
         * or "" when it is absent.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, loginListener: LoginCallback) {
            if (1203 == requestCode) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val token = data?.getStringExtra("token")
                        Log.d("GSSteamLoginActivity", "tg login success")
                        loginListener.onSuccess("null", "", token, "", "39")
                    }
                    Activity.RESULT_CANCELED -> loginListener.onCancel("39")
                    else -> {
                        val error = data?.getStringExtra("error") ?: ""
                        loginListener.onFailure("39", error)
                    }
                }
            }
        }
    }

    private var webView: WebView? = null
    private var titleView: TextView? = null

    private fun setupWebView() {
        // The Steam page needs JavaScript and DOM storage. Mixed content compatibility mode lets
        // the https page load some http resources.
        webView?.settings?.apply {
            setJavaScriptEnabled(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setDomStorageEnabled(true)
            setLoadsImagesAutomatically(true)
            setLoadWithOverviewMode(true)
            setUseWideViewPort(true)
            setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            setBlockNetworkImage(false)
        }
        webView?.setWebChromeClient(SteamWebChromeClient())
        webView?.setWebViewClient(LoginWebViewClient())
        // Page script reaches the bridge as window.JObject.
        webView?.addJavascriptInterface(JsBridge(this), "JObject")
    }

    private fun initViews() {
        webView = findViewById(R.id.web_view)
        titleView = findViewById(R.id.tv_title)
        // The on-screen back button always ends the activity through finishWithCancel, even when
        // the WebView has history.
        findViewById<View>(R.id.ib_back).setOnClickListener { finishWithCancel() }
        titleView?.setText(getString(R.string.gs_login_title_steam_login))
        titleView?.visibility = View.VISIBLE
    }

    inner class LoginWebViewClient : WebViewClient() {
        //页面开始加载
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The query of the OpenID response carries the signed assertion, so only the part before it is logged
            Log.d("GSSteamLoginActivity", "shouldOverrideUrlLoading "+url?.substringBefore('?'))
            // Matching anywhere in the URL catches the redirect to return_to. Returning true keeps
            // the WebView from loading that page.
            if (url?.contains("openid.mode=id_res") == true) {
                // The whole OpenID response URL, Base64-encoded, is handed back as the login token
                finishWithOK(Intent().apply {
                    // Base64.DEFAULT breaks long output into lines, so the token can contain
                    // newline characters.
                    putExtra("token", Base64.encodeToString(url.toByteArray(Charsets.UTF_8), Base64.DEFAULT));
                })
                return true
            }

            // A non-empty URL not starting with "http", such as an app scheme, is handed to
            // another app through ACTION_VIEW. If no app can take it, the exception is printed and
            // the page still does not load it.
            if (!url.isNullOrEmpty() && !url.startsWith("http") && !url.startsWith("https")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            // http and https URLs get the default handling and load inside the WebView.
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    class JsBridge(activity: BaseActivity) {
        private val activityRef = WeakReference(activity)

        /**
         * WebView calls JavascriptInterface methods on its own background thread, not the main
         * thread. Malformed JSON in msg is logged and ignored.
         */
        @JavascriptInterface
        fun callAndroidFunction(msg: String) {
            Log.d("GSSteamLoginActivity",
                "callAndroidFunction "+msg)
            try {
                JSONObject(msg).optString("action");

            } catch (e: Exception) {
                Log.e("GSSteamLoginActivity", "Exception "+e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * The back key steps back through the WebView history first and leaves the activity only when
     * there is none.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web)
        initViews()
        setupWebView()

        // The configured domain is inserted as-is into both return_to and realm.
        val domain = ConfigReader.getString(SDKImpl.getInstance().getContext(), "Steam_Game_Domain")

        // identifier_select for both identity and claimed_id lets Steam pick the account the user
        // signs in with. checkid_setup allows an interactive login page.
        val url = "https://steamcommunity.com/openid/login?openid.ns=http://specs.openid.net/auth/2.0&openid.mode=checkid_setup&openid.return_to=https://${domain}&openid.realm=https://${domain}&openid.identity=http://specs.openid.net/auth/2.0/identifier_select&openid.claimed_id=http://specs.openid.net/auth/2.0/identifier_select"
        Log.d("GSSteamLoginActivity", "load url: $url")
        webView?.loadUrl(url)
    }
}
