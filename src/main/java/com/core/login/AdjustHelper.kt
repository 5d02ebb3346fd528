/*
 * Wraps Adjust behind one eager singleton that Java reaches through getInstance. init builds the
 * config from the application context and starts the SDK; fetchAdId asks Adjust for its id
 * asynchronously and answers on the given callback.
 */
package com.core.login

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.torrora.android.sdk.AdjustManager
import com.torrora.android.sdk.listener.DataCallBack

/**
 * Starts Adjust (from the init data through SdkInitializer, or from the game through
 * AdjustManager) and reads its device id.
 */
class AdjustHelper private constructor() {

    /**
     * isSandbox picks Adjust's sandbox environment (with verbose logs) instead of production.
     * The game's init callback hears once the SDK has been handed its config.
     */
    fun init(context: Context, appToken: String, isSandbox: Boolean) {
        val environment = if (isSandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(context.applicationContext, appToken, environment)
        if (isSandbox) {
            config.setLogLevel(LogLevel.VERBOSE)
        }
        Adjust.initSdk(config)
        // The init callback is optional: when AdjustManager holds none, init only starts Adjust.
        AdjustManager.getInitCallback()?.onInitFinish()
    }

    /** The Adjust device id, or a failure when Adjust has none. */
    fun fetchAdId(callback: DataCallBack<String>) {
        Adjust.getAdid { adid ->
            if (adid.isNullOrEmpty()) {
                callback.onFailure("adid is empty")
            } else {
                callback.onSuccess(adid)
            }
        }
    }

    companion object {
        private val instance = AdjustHelper()

        @JvmStatic
        fun getInstance(): AdjustHelper = instance
    }
}
