/*
 * Models the init response and decides which login options are offered. checkLoginTypes walks the
 * loginTypes codes, consulting LoginSwitches overrides, SdkConfig, Google Play services status and
 * whether certain library classes can be loaded. It then sets one companion flag per option and
 * removes codes that cannot be used. The flags live in the companion object, so every instance
 * shares them and they persist between calls. The trimmed list is finally handed to
 * LoginHandler.onParamsReady.
 */
package com.torrora.android.sdk.http.bean

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.qg.gson.annotations.JsonAdapter
import com.qg.gson.annotations.SerializedName
import com.torrora.android.sdk.SDKImpl
import com.torrelia.login.LoginHandler
import com.sdkcore.login.LoginSwitches
import com.torrelia.login.SdkConfig

data class InitData(
    @SerializedName("version") val version: Version?,
    @SerializedName("productConfig") val productConfig: ProductConfig,
    @SerializedName("isNotGift") val isNotGift: Int?,
    @SerializedName("showShare")
    @JsonAdapter(BooleanTypeAdapter::class)
    val showShare: Boolean,
    @SerializedName("requestIp") val requestIp: String?,
    @SerializedName("showDiscount")
    @JsonAdapter(BooleanTypeAdapter::class)
    val showDiscount: Boolean,
    @SerializedName("nodes") val nodes: Nodes?,
    @SerializedName("loginTypes") val loginTypes: MutableList<String>,
    @SerializedName("countryCode") val countryCode: String,
    @SerializedName("first_install")
    @JsonAdapter(BooleanTypeAdapter::class)
    val first_install: Boolean,
    @SerializedName("clientOSSType")
    @JsonAdapter(SafeIntAdapter::class)
    val clientOSSType: Int
) {
    /**
     * Fills every non-null field with a default, including a fresh mutable loginTypes list, since
     * checkLoginTypes removes and appends entries in place.
     */
    constructor() : this(Version(), ProductConfig(), 0, false, "", false, Nodes(), mutableListOf(), "", false, 0)

    /**
     * Flags are only written for options whose branch is reached. For example, showTelegramLogin
     * is never reset to false here and keeps any value from an earlier call.
     */
    companion object {
        var showEmailLogin = false

        var showGoogleLogin = false

        var showFBLogin = false

        var showCDKeyLogin = false

        var showNaverLogin = false

        var showTelegramLogin = false

        var showSteamLogin = false

        var showEpicLogin = false

        var showAppleLogin = false

        var showVKLogin = false

        var showLineLogin = false

        var showTwitterLogin = false

        var showKaKaoLogin = false

        var showPlayGameLogin = false

        var showTapTapLogin = false

        var showTiktok = false

        var showQooLogin = false

        var showGuestLogin = false
    }

    /**
     * Mutates loginTypes before passing it on, so the receiver sees only codes whose checks
     * passed, with email ("13") last when shown.
     */
    fun checkLoginTypes() {
        // With no codes, only the email flag is set; every other flag keeps its previous value and
        // onParamsReady is not called.
        if (loginTypes.isEmpty()) {
            showEmailLogin = true
            return
        }
        val switches = LoginSwitches
        // A non-null override wins; otherwise email shows unless nodes exists with removeEmail
        // true, e.g. nodes null gives true.
        showEmailLogin = switches.emailOverride() ?: (nodes == null || !nodes.removeEmail)
        // Email is moved to the end of the list, or dropped from it when not shown
        if (showEmailLogin) {
            // Removing first avoids a duplicate: ["13","8"] becomes ["8","13"].
            loginTypes.remove("13")
            loginTypes.add("13")
        } else {
            loginTypes.remove("13")
        }
        // When the switch is null and "8" is absent, the whole block is skipped and
        // showGoogleLogin stays unchanged; a true override can enable it even without "8" in the
        // list.
        if (switches.googleOverride() ?: loginTypes.contains("8")) {
            if (SdkConfig.current().isGooglePlayEnabled && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                    SDKImpl.getInstance().getActivity()
                ) == ConnectionResult.SUCCESS
            ) {
                showGoogleLogin = true
            } else {
                showGoogleLogin = false
                loginTypes.remove("8")
            }
        }
        // Unlike Google, both the code or override and the config must agree, and any failure
        // clears the flag; removing an absent "6" does nothing.
        if ((switches.facebookOverride() ?: loginTypes.contains("6")) && SdkConfig.current().isFacebookEnabled) {
            showFBLogin = true
        } else {
            showFBLogin = false
            loginTypes.remove("6")
        }

        // The CD key option has no further check, so the flag simply mirrors whether the code is
        // present.
        showCDKeyLogin = loginTypes.contains("12")
        if (loginTypes.contains("9")) {
            // Class.forName probes whether the optional SDK is bundled; a ClassNotFoundException
            // hides the option and drops its code, and the same pattern repeats for the following
            // providers.
            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin")
                showNaverLogin = true
            } catch (e: ClassNotFoundException) {
                showNaverLogin = false
                loginTypes.remove("9")
            }
        }
        if (loginTypes.contains("32")) {
            showTelegramLogin = true
        }
        if (loginTypes.contains("39")) {
            showSteamLogin = true
        }
        if (loginTypes.contains("33")) {
            try {
                Class.forName("com.epicgames.mobile.eossdk.EOSSDK")
                showEpicLogin = true
            } catch (e: ClassNotFoundException) {
                showEpicLogin = false
                loginTypes.remove("33")
            }
        }
        // Code "16" is gated on a Firebase Auth class, not on an Apple library.
        if (loginTypes.contains("16")) {
            try {
                Class.forName("com.google.firebase.auth.FirebaseAuth")
                showAppleLogin = true
            } catch (e: ClassNotFoundException) {
                showAppleLogin = false
                loginTypes.remove("16")
            }
        }
        if (loginTypes.contains("21")) {
            try {
                Class.forName("com.taptap.sdk.login.TapTapLogin")
                showTapTapLogin = true
            } catch (e: ClassNotFoundException) {
                showTapTapLogin = false
                loginTypes.remove("21")
            }
        }
        if (loginTypes.contains("24")) {
            try {
                Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
                showQooLogin = true
            } catch (e: ClassNotFoundException) {
                showQooLogin = false
                loginTypes.remove("24")
            }
        }
        if (loginTypes.contains("27")) {
            try {
                Class.forName("com.tiktok.open.sdk.auth.AuthApi")
                showTiktok = true
            } catch (e: ClassNotFoundException) {
                showTiktok = false
                loginTypes.remove("27")
            }
        }
        if (loginTypes.contains("31")) {
            try {
                Class.forName("com.kakao.sdk.user.UserApiClient")
                showKaKaoLogin = true
            } catch (e: ClassNotFoundException) {
                showKaKaoLogin = false
                loginTypes.remove("31")
            }
        }
        // Play Games ("17") depends only on Play services availability, not on isGooglePlayEnabled
        // as Google login does.
        if (loginTypes.contains("17")) {
            try {
                if (GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(SDKImpl.getInstance().getActivity()) == ConnectionResult.SUCCESS
                ) {
                    showPlayGameLogin = true
                } else {
                    showPlayGameLogin = false
                    loginTypes.remove("17")
                }
            } catch (e: ClassNotFoundException) {
                showPlayGameLogin = false
                loginTypes.remove("17")
            }
        }
        // For Twitter, Line and VK a missing class drops the code but leaves the flag as it was.
        if (switches.twitterOverride() ?: loginTypes.contains("10")) {
            try {
                Class.forName("com.twitter.sdk.android.core.Twitter")
                showTwitterLogin = true
            } catch (e: ClassNotFoundException) {
                loginTypes.remove("10")
            }
        }
        if (switches.lineOverride() ?: loginTypes.contains("11")) {
            try {
                Class.forName("com.linecorp.linesdk.auth.LineLoginApi")
                showLineLogin = true
            } catch (e: ClassNotFoundException) {
                loginTypes.remove("11")
            }
        }
        if (loginTypes.contains("14")) {
            try {
                Class.forName("com.vk.id.VKID")
                showVKLogin = true
            } catch (e: ClassNotFoundException) {
                loginTypes.remove("14")
            }
        }
        // Guest needs no class check; the override, when non-null, replaces the list test.
        showGuestLogin =
            switches.guestOverride() ?: loginTypes.contains("1")
        // The list itself, not a copy, goes into the map under "loginTypesList".
        val map = HashMap<String, Any>()
        map["loginTypesList"] = loginTypes
        LoginHandler.onParamsReady(map)
    }
}
