/*
 * Forwards Google UMP consent queries and the privacy options form to ConsentManager.INSTANCE.
 * canRequestAds and isPrivacyOptionsRequired report status, and showPrivacyOptionsForm needs an
 * Activity.
 */
package com.torrora.android.sdk;

import android.app.Activity;

import com.torrelia.login.ConsentManager;

public class UMPManager {

    public static boolean isPrivacyOptionsRequired() {
        return ConsentManager.INSTANCE.isPrivacyOptionsRequired();
    }

    public static boolean canRequestAds() {
        return ConsentManager.INSTANCE.canRequestAds();
    }

    public static void showPrivacyOptionsForm(Activity activity) {
        ConsentManager.INSTANCE.showPrivacyOptions(activity);
    }
}
