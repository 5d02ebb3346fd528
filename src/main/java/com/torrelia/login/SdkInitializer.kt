/*
 * Starts the AppsFlyer and Adjust helpers from the event-tool settings in SessionDataManager's
 * init data. Each helper starts only when its key or token is non-empty.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils
import com.core.login.AdjustHelper
import com.core.login.AppsFlyerHelper

object SdkInitializer {

    fun initAppsFlyerAndAihelp(context: Context) {
        val evtTool = SessionDataManager.getInitData().productConfig.evtTool
        // A missing event-tool block, config or key all collapse to an empty string, which skips
        // initialisation.
        val appsFlyerDevKey = evtTool?.afConfig?.devKey ?: ""
        val appsFlyerProduction = SessionDataManager.getInitData().productConfig.evtTool?.afConfig?.production == true

        if (!TextUtils.isEmpty(appsFlyerDevKey)) {
            // The third argument is the inverse of the production flag. An absent flag counts as
            // false, so the argument is then true.
            AppsFlyerHelper.getInstance().init(context, appsFlyerDevKey, !appsFlyerProduction)
        }

        val aihelpAppkey = SessionDataManager.getInitData().productConfig.evtTool?.aihelpConfig?.appkey ?: ""
        val aihelpAppid = SessionDataManager.getInitData().productConfig.evtTool?.aihelpConfig?.appid
        val aihelpDomain = SessionDataManager.getInitData().productConfig.evtTool?.aihelpConfig?.domain

        if (!TextUtils.isEmpty(aihelpAppkey)) {
        }
    }

    fun initAdjust(context: Context) {
        val evtTool = SessionDataManager.getInitData().productConfig.evtTool
        val adjustAppToken = evtTool?.adjustConfig?.appToken ?: ""
        // Same rule as for AppsFlyer: a null token becomes empty and skips init, and a missing
        // production flag makes the third argument true.
        val adjustProduction = SessionDataManager.getInitData().productConfig.evtTool?.adjustConfig?.production == true

        if (!TextUtils.isEmpty(adjustAppToken)) {
            AdjustHelper.getInstance().init(context, adjustAppToken, !adjustProduction)
        }
    }
}
