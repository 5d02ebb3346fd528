/* Stand-in for Google UMP (com.google.android.ump:user-messaging-platform): a consent service, not rebuilt; consent is not required. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {

    private static final Info info = new Info();
    private static boolean privacyOptionsRequired;

    /** Stand-in only: whether the next consent update reports the privacy options form as required. */
    public static void setPrivacyOptionsRequired(boolean required) {
        privacyOptionsRequired = required;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return info;
    }

    /** Consent is never required here, so no form is shown and the listener hears no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        Log.d("UMP", "loadAndShowConsentFormIfRequired status " + info.consentStatus);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    /** The form is shown (and dismissed) only when the last update made it required. */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        // No form appears either way: only the listener is called on the main looper, where the
        // library shows its privacy options form.
        FormError error = info.privacyStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                ? null
                : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
        Log.d("UMP", "showPrivacyOptionsForm " + info.privacyStatus);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }

    private static class Info implements ConsentInformation {
        int consentStatus = ConsentStatus.UNKNOWN;
        PrivacyOptionsRequirementStatus privacyStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            ConsentDebugSettings debug = params.getConsentDebugSettings();
            Log.d("UMP", "requestConsentInfoUpdate underAge=" + params.isTagForUnderAgeOfConsent()
                    + (debug == null ? "" : " debugGeography=" + debug.getDebugGeography()
                    + " testDevices=" + debug.getTestDeviceHashedIds()));
            // Always succeeds on the main looper with consent not required, and never uses the
            // failure listener or the debug settings, where the library asks its server, can fail,
            // and may require consent for an EEA debug geography.
            new Handler(Looper.getMainLooper()).post(() -> {
                consentStatus = ConsentStatus.NOT_REQUIRED;
                privacyStatus = privacyOptionsRequired
                        ? PrivacyOptionsRequirementStatus.REQUIRED
                        : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            return consentStatus == ConsentStatus.REQUIRED;
        }

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyStatus;
        }

        @Override
        public boolean canRequestAds() {
            return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
        }
    }
}
