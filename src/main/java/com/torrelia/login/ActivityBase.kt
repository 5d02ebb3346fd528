package com.torrelia.login

abstract class ActivityBase {

    companion object {
        /**
         * Kotlin callers cannot pass null for Any, and the body has no effect.
         */
        fun checkActivity(activity: Any) {
            // Intentionally does nothing beyond requiring a non-null activity
        }
    }

}
