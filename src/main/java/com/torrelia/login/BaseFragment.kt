/*
 * Gives every SDK fragment a back-press hook, a dismiss rule and an EventBus subscription that
 * lasts from the fragment's onCreate to its onDestroy.
 */
package com.torrelia.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode

/**
 * Base of the SDK's fragments. It is on the EventBus from onCreate to onDestroy, so the
 * subclasses' @Subscribe methods receive the host's ActionEvent posts.
 */
abstract class BaseFragment : Fragment() {

    /** Returns true when the fragment has handled the back press. */
    open fun onBackPressed(): Boolean = false

    /** Whether the host may close this page on its own (e.g. on an outside touch). */
    open fun isDismissible(): Boolean = true

    /**
     * Declared here with MAIN, so subclass overrides run on the main thread; the base version
     * ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: ActionEvent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps a destroyed fragment from receiving events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
