/*
 * Leaves all WebChromeClient behaviour at its defaults for the Steam login WebView.
 */
package com.torrora.android.sdk.thirdlogin

import android.webkit.WebChromeClient

class SteamWebChromeClient internal constructor(): WebChromeClient() {
}
