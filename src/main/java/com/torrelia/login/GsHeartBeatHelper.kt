/*
 * Runs a repeating heartbeat on the main thread. Start queues a task that posts to the asyUonline
 * endpoint every 60 seconds and reschedules itself. Pause only sets a flag, so the timer keeps
 * running while nothing is sent; stop ends the loop.
 */
package com.torrelia.login

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object GsHeartBeatHelper {

    private const val TAG = "GSHeartBeatHelper"
    /**
     * While true, ticks still reschedule but skip the request.
     */
    private var paused = false

    val handler: Handler = Handler(Looper.getMainLooper())

    fun start() {
        // The first heartbeat fires a minute after start, not at once.
        handler.postDelayed(heartbeatTask, 60000L)
    }

    fun resume() {
        paused = false
    }

    fun stop() {
        handler.removeCallbacks(heartbeatTask)
    }

    fun pause() {
        paused = true
    }

    // Sends a heartbeat and reschedules itself every minute.
    private val heartbeatTask = object : Runnable {
        override fun run() {
            sendHeartbeat()
            // Reposting after each send keeps the loop alive until stop removes the pending
            // callback.
            handler.postDelayed(this, 60000L)
        }
    }

    private fun sendHeartbeat() {
        if (paused) {
            return
        }
        ApiClient.post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    /**
     * Both outcomes are only logged, with no retry.
     */
    class HeartBeatCallback : ApiCallback<JSONObject> {

        override fun onSuccess(result: JSONObject) {
            Log.d(TAG, "success")
        }

        override fun onFailed(error: SdkException) {
            Log.w(TAG, error.message ?: "onFailed")
        }
    }
}
