package com.torrelia.login

// Empty placeholders: both methods do nothing.
object AdStubs {
    fun noOp() {}

    /**
     * Both parameters are ignored, and the suppression silences the resulting warnings.
     */
    @Suppress("UNUSED_PARAMETER")
    fun checkActivity(activity: Any, other: Any?) {
    }
}
