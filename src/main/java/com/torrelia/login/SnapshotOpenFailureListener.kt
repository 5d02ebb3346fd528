/*
 * Logs a failed snapshot open in loadSnapshot. It does not stop the chain, so the callback is
 * still reached through the later steps.
 */
package com.torrelia.login

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class SnapshotOpenFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e(
            "GSPlayGameV2Manager",
            "Error while loadSnapshotByteArray opening Snapshot.",
            e
        )
    }
}
