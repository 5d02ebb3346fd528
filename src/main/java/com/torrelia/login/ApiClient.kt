/*
 * Builds the form on the calling thread, sends it on a cached thread pool, and delivers the single
 * outcome through a main-thread Handler. The worker produces either the envelope JSONObject or an
 * SdkException, and that type alone decides which callback runs.
 */
package com.torrelia.login

import android.os.Handler
import android.os.Looper
import com.sdk.login.ApiHost
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Calls the SDK's server: a form POST to ApiHost.BASE_URL + path with the common parameters added.
 * The answer is the envelope {"code":0,"msg":"","data":...}; a code other than 0 is an error, and a
 * network or parse failure is the error -1. post and request are one call.
 */
object ApiClient {

    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(path: String, params: Map<String, Any?>?, cb: ApiCallback<JSONObject>) {
        val form = LinkedHashMap<String, Any?>()
        // The common fields go in first and the caller's params after them, so a caller key with
        // the same name wins.
        form["authToken"] = SessionDataManager.authToken ?: ""
        form["productCode"] = SessionDataManager.extraData
        form["clientLang"] = ConfigReader.getClientLang()
        form["channelCode"] = SessionDataManager.locale
        params?.let { form.putAll(it) }
        val url = ApiHost.BASE_URL + path
        executor.execute {
            val result: Any = try {
                val body = form.entries.joinToString("&") {
                    // A null value is sent as an empty string. Keys and values are form-encoded as
                    // UTF-8.
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
                }
                val connection = URL(url).openConnection() as HttpURLConnection
                // Timeouts are in milliseconds: 10 s to connect and 15 s to read.
                connection.connectTimeout = 10000
                connection.readTimeout = 15000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
                // The body of an error status is still read, so a 4xx or 5xx that carries a JSON
                // envelope reports the server's code and msg.
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                val json = JSONObject(stream.bufferedReader().use { it.readText() })
                // A body without a code field counts as -1, the same code as a network failure.
                val code = json.optInt("code", -1)
                if (code == 0) json else SdkException(code, json.optString("msg"))
            } catch (e: Exception) {
                SdkException(-1, e.message ?: e.toString())
            }
            mainHandler.post {
                if (result is JSONObject) cb.onSuccess(result) else cb.onFailed(result as SdkException)
            }
        }
    }

    fun request(path: String, params: Map<String, Any?>?, cb: ApiCallback<JSONObject>) = post(path, params, cb)
}
