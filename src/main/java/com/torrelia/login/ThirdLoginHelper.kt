/*
 * Signs the user out of one third-party login provider, picked by a numeric code passed as a
 * string. logout dispatches on that code: most branches hand a logging-only callback to a provider
 * manager or to a newly built helper and then trigger its sign-out, while the web-login branch
 * clears the WebView cookie store instead. Codes with no branch do nothing. Any exception thrown
 * while signing out is caught and logged, so callers never see it.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager

object ThirdLoginHelper {

    // openType is the numeric code of the third-party login that is signed out
    fun logout(activity: Activity, openType: String) {
        try {
            Log.d("GSThirdLoginHelper", "thirdLogout openType $openType")
            // Codes are matched as exact strings, so "08" or " 8" reach the empty else branch and
            // nothing is signed out.
            when (openType) {
                "8" -> {
                    GoogleLoginManager.signOut(activity, GoogleLogoutCallback())
                }
                "6" -> {
                    // Each call builds a new helper, and the callback is attached before logout is
                    // invoked.
                    val facebookManager = FacebookManager()
                    facebookManager.setCallback(FacebookLogoutCallback())
                    facebookManager.logout()
                }
                "11" -> {
                    val lineLoginHelper = LineLoginHelper()
                    lineLoginHelper.setCallback(LineLogoutCallback())
                    lineLoginHelper.logout()
                }
                "10" -> {
                    val twitterLoginHelper = TwitterLoginHelper()
                    twitterLoginHelper.setCallback(TwitterLogoutCallback())
                    twitterLoginHelper.logout()
                }
                "9" -> {
                    val naverLoginHelper = NaverLoginHelper()
                    naverLoginHelper.setCallback(NaverLogoutCallback())
                    // Of the helper-based branches, only Naver's logout takes the activity.
                    naverLoginHelper.logout(activity)
                }
                "33" -> {
                    // Code 33 only writes a log line; no provider sign-out is called.
                    Log.d("GSThirdLoginHelper", "epic logout")
                }
                "21" -> {
                    ThirdAccountManager.logout()
                }
                "32" -> {
                    // Web based login: drop the stored session cookies
                    val cookieManager = CookieManager.getInstance()
                    // A null callback means the removal result is never observed; flush then
                    // writes the cookie store to persistent storage.
                    cookieManager.removeAllCookies(null)
                    cookieManager.flush()
                }
                "24" -> {
                    QooAppLoginManager.logout(activity, QooLogoutCallback())
                }
                else -> {}
            }
        } catch (e: Exception) {
            Log.w("GSThirdLoginHelper", "logout exception ${e.message}")
        }
    }

    /**
     * Each nested callback overrides only onLogout, writing a log line under the shared tag; other
     * LoginCallback behaviour is inherited unchanged.
     */
    class QooLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "qoo logout")
        }
    }

    class GoogleLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "google logout")
        }
    }

    class FacebookLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "Facebook logout")
        }
    }

    class LineLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "line logout")
        }
    }

    class TwitterLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "twitter logout")
        }
    }

    class NaverLogoutCallback : LoginCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "naver logout")
        }
    }
}
