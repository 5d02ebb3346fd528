/*
 * Contravariant in T, so an ApiCallback<Any> can serve where ApiCallback<JSONObject> is expected.
 */
package com.torrelia.login

/**
 * The answer of a server call, delivered on the main thread.
 */
interface ApiCallback<in T> {
    fun onSuccess(result: T)
    fun onFailed(error: SdkException)
}
