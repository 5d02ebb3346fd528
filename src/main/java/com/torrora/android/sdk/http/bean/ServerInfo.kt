/*
 * Holds one server entry's id and title plus a mutable flag, all shown by toString.
 */
package com.torrora.android.sdk.http.bean

data class ServerInfo(
    val id: String?,
    val title: String?,
    var boolean: Boolean,
) {

    override fun toString(): String {
        return "ServerInfo(id=$id, title=$title, boolean=$boolean)"
    }
}
