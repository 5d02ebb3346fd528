/*
 * Drives the Google User Messaging Platform consent flow for an Activity. requestConsentInfo
 * builds request parameters from configuration, caches ConsentInformation and asks for a consent
 * info update. On success it loads and shows the consent form when one is available, and failures
 * are only logged. The initialized flag is set by requestConsentInfo. It gates the consent form,
 * the privacy options form and both status properties, so these return early or report false until
 * requestConsentInfo has run.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {
    /**
     * Fetched on the first request and reused on every later one.
     */
    private var consentInformation: ConsentInformation? = null
    private var initialized = false

    @JvmStatic
    fun requestConsentInfo(activity: Activity) {
        try {
            initialized = true
        } catch (e: Exception) {
            initialized = false
            return
        }

        // Both values come from ConfigReader, and the hashed device ID is used only in debug mode.
        val isDebug = ConfigReader.getBoolean(activity, "UMP_Test")
        val testDeviceHashedId = ConfigReader.getString(activity, "UMP_TestDeviceHashedId")

        // Both branches mark the user as not under the age of consent. Only the debug branch
        // forces EEA geography, so the form behaves as it would for a user there.
        val params = if (isDebug) {
            // 测试模式
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(testDeviceHashedId)
                .build()

            ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build()
        } else {
            // 正常模式
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
        }

        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        }

        // The update is asynchronous: success continues to onConsentInfoUpdated, and failure only
        // logs the error code and message.
        consentInformation?.requestConsentInfoUpdate(
            activity, params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener { onConsentInfoUpdated(activity) },
            ConsentInformation.OnConsentInfoUpdateFailureListener { formError -> logFormError(formError) }
        )
    }

    private fun logFormError(formError: FormError?) {
        formError?.let {
            val message = String.format(
                "%s: %s",
                it.errorCode,
                it.message
            )
            Log.w("GSUMPImpl", "presentForm requestConsentInfoUpdate--->$message")
        }
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Log.d("GSUMPImpl", "requestConsentInfoUpdate successfully")
        // The form is loaded only when the SDK reports one is available. Otherwise the current
        // consent status, or null, is logged.
        if (consentInformation != null && consentInformation!!.isConsentFormAvailable) {
            loadConsentFormIfRequired(activity)
        } else {
            Log.d("GSUMPImpl", "Consent form is not available " +
                    (if (consentInformation != null) consentInformation!!.consentStatus else null))
        }
    }

    private fun loadConsentFormIfRequired(activity: Activity) {
        if (!initialized) return
        // The UMP call decides whether the form must be shown. The callback's FormError may be
        // null and is only logged.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity
        ) { formError -> onConsentGatheringComplete(formError) }
    }

    private fun onConsentGatheringComplete(formError: FormError?) {
        Log.d("GSUMPImpl", "Consent gathering process is complete " + (formError?.message ?: ""))
    }

    fun showPrivacyOptions(activity: Activity) {
        if (!initialized) return
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError -> onPrivacyFormDismissed(formError) }
    }

    private fun onPrivacyFormDismissed(formError: FormError?) {
        Log.d("GSUMPImpl", "showPrivacyOptionsForm onConsentFormDismissed " + (formError?.message ?: ""))
    }

    /** Check if privacy options are required */
    val isPrivacyOptionsRequired: Boolean
        get() {
            // Before requestConsentInfo this reports false. A null ConsentInformation gives a null
            // status, which never equals REQUIRED, so that case is also false.
            if (!initialized) return false
            val status = if (consentInformation != null)
                consentInformation!!.privacyOptionsRequirementStatus
            else
                null
            val required = status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            Log.d("GSUMPImpl", "Privacy options required: $required")
            return required
        }

    /**
     * Java callers see this as canRequestAds() rather than getCanRequestAds().
     */
    @get:JvmName("canRequestAds")
    val canRequestAds: Boolean
        get() {
            if (!initialized) return false
            return if (consentInformation != null) consentInformation!!.canRequestAds() else false
        }
}
