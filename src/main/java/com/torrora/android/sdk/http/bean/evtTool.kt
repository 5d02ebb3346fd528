/*
 * Groups optional per-service configurations from JSON keys af, aihelp and adjust; any may be
 * null.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.annotations.SerializedName

data class evtTool(
    @SerializedName("af")
    val afConfig: AFConfig?,
    @SerializedName("aihelp")
    val aihelpConfig: AIHelpConfig?,
    @SerializedName("adjust")
    val adjustConfig: AdjustConfig?
)
