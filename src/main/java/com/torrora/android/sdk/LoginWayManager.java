/*
 * Controls which login options are visible by writing boolean flags on the shared
 * LoginWayConfig.INSTANCE, one flag each for guest, Google, Facebook, email, Twitter and Line.
 * Each show and hide pair writes the same flag, so whichever call ran last decides the stored
 * value. Nothing in this class reads the flags back.
 */
package com.torrora.android.sdk;

import com.core.login.LoginWayConfig;

public class LoginWayManager {

    public static void showGuestLogin() {
        LoginWayConfig.INSTANCE.setGuestLoginVisible(Boolean.TRUE);
    }

    public static void showGoogleLogin() {
        LoginWayConfig.INSTANCE.setGoogleLoginVisible(Boolean.TRUE);
    }

    public static void showFacebookLogin() {
        LoginWayConfig.INSTANCE.setFacebookLoginVisible(Boolean.TRUE);
    }

    public static void showEmailLogin() {
        LoginWayConfig.INSTANCE.setEmailLoginVisible(Boolean.TRUE);
    }

    public static void hideGuestLogin() {
        LoginWayConfig.INSTANCE.setGuestLoginVisible(Boolean.FALSE);
    }

    public static void hideGoogleLogin() {
        LoginWayConfig.INSTANCE.setGoogleLoginVisible(Boolean.FALSE);
    }

    public static void hideFacebookLogin() {
        LoginWayConfig.INSTANCE.setFacebookLoginVisible(Boolean.FALSE);
    }

    public static void hideEmailLogin() {
        LoginWayConfig.INSTANCE.setEmailLoginVisible(Boolean.FALSE);
    }

    /**
     * Clears the Twitter flag; it pairs with showTwitterLogin.
     */
    public static void hideLTwitterLogin() {
        LoginWayConfig.INSTANCE.setTwitterLoginVisible(Boolean.FALSE);
    }

    public static void hideLineLogin() {
        LoginWayConfig.INSTANCE.setLineLoginVisible(Boolean.FALSE);
    }

    public static void showTwitterLogin() {
        LoginWayConfig.INSTANCE.setTwitterLoginVisible(Boolean.TRUE);
    }

    public static void showLineLogin() {
        LoginWayConfig.INSTANCE.setLineLoginVisible(Boolean.TRUE);
    }

}
