/*
 * Keeps one helper around AppsFlyer's shared instance, with two ways to start it and a conversion
 * listener that can be set before or after the start. The three-argument init records the
 * application context, which setConversionListener uses to tell whether the start has already run.
 */
package com.core.login

import android.content.Context
import android.util.Log
import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork
import com.torrelia.login.SdkInitializer

/**
 * Starts AppsFlyer (from the init data, or with the game's own dev key) and logs ad revenue.
 */
class AppsFlyerHelper private constructor() {

    private var context: Context? = null
    private var conversionListener: AppsFlyerConversionListener? = null

    /** Starts AppsFlyer with the dev key and environment of the init data. */
    fun init(context: Context) {
        SdkInitializer.initAppsFlyerAndAihelp(context)
    }

    /** isSandbox (not production) turns AppsFlyer's debug log on. */
    fun init(context: Context, devKey: String, isSandbox: Boolean) {
        // Setting context marks AppsFlyer as started for setConversionListener; the one-argument
        // init leaves it null.
        this.context = context.applicationContext
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(isSandbox)
        // Passes whatever listener is set at this moment, null included.
        appsFlyer.init(devKey, conversionListener, context.applicationContext)
        appsFlyer.start(context)
    }

    /** Set before init, the listener goes in with init; set later, it is registered at once. */
    fun setConversionListener(listener: AppsFlyerConversionListener) {
        conversionListener = listener
        context?.let { AppsFlyerLib.getInstance().registerConversionListener(it, listener) }
    }

    /** The revenue is in USD (AppsFlyerManager's adRevenueInUSD). */
    fun logAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: MediationNetwork,
        eventName: String,
        revenueInUsd: Double,
        additionalParams: Map<String, Any>,
    ) {
        Log.d("GSAppsFlyer", "logAdRevenue $eventName $monetizationNetwork $revenueInUsd")
        // The currency is always "USD", so revenue in another currency has to be converted by the
        // caller first.
        AppsFlyerLib.getInstance().logAdRevenue(
            AFAdRevenueData(monetizationNetwork, mediationNetwork, "USD", revenueInUsd),
            additionalParams,
        )
    }

    companion object {
        private val instance = AppsFlyerHelper()

        @JvmStatic
        fun getInstance(): AppsFlyerHelper = instance
    }
}
