/*
 * Friends arrive as a JSON array, along with the Graph response, which may be null.
 */
package com.torrora.android.sdk.listener

import com.facebook.GraphResponse
import org.json.JSONArray

/**
 * The user's Facebook friends.
 */
interface FacebookFriendsListener {
    fun onResult(friends: JSONArray, response: GraphResponse?)
}
