/*
 * Helpers that change how an Activity's window shows the system bars: hiding the status bar,
 * hiding the navigation bar so a swipe reveals it for a while, or letting content draw under the
 * bars. Each one returns early for a null or destroyed Activity and goes through the window's
 * insets controller or WindowCompat.
 */
package com.torrelia.login

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object ImmersiveMode {
    @JvmStatic
    fun hideStatusBar(activity: Activity?) {
        // Skipping a null or destroyed Activity means no window call is made on a screen that is
        // gone.
        if (activity == null || activity.isDestroyed) return
        val window = activity.window
        val decorView = window.decorView
        // No swipe behavior is set here, so the status bar keeps whatever behavior the window
        // already has.
        WindowCompat.getInsetsController(window, decorView)?.hide(
            WindowInsetsCompat.Type.statusBars()
        )
    }

    /** Hides the navigation bar; a swipe shows it again only for a while. */
    @JvmStatic
    fun hideNavigationBar(activity: Activity?) {
        if (activity == null || activity.isDestroyed) return
        val window = activity.window
        val decorView = window.decorView
        WindowCompat.getInsetsController(window, decorView)?.apply {
            // This behavior is set on the window's controller, so it also governs the status bar
            // if hideStatusBar hid it.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    /** Lets the content draw behind the system bars. */
    @JvmStatic
    fun extendIntoSystemBars(activity: Activity?) {
        if (activity == null || activity.isDestroyed) return
        // With false, the layout must apply the insets itself, or content sits under the bars.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}
