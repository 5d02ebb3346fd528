/*
 * Event key with an optional hint map; toString renders the whole event as JSON through Gson.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.Gson

data class TrackEvent(var k:String, var hint:Map<String, Any>?) {

    /**
     * Device values shared by every event; as statics they stay out of the JSON.
     */
    companion object {
        var ram: Long = 0
        var rom: Long = 0
        var resolution: String = ""
        var deviceName: String = ""
    }


    override fun toString(): String {
        return Gson().toJson(this)
    }
}
