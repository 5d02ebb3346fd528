/*
 * Gives a single shared entry point for event tracking, where track accepts a TrackEvent and
 * currently does nothing with it.
 */
package com.torrelia.login

import com.torrora.android.sdk.http.bean.TrackEvent
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object EventTracker {
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)

    @JvmStatic
    fun track(event: TrackEvent) {
        // Events are currently ignored.
    }
}
