/*
 * Continuation in loadSnapshot that turns an opened snapshot into its raw bytes. It returns null
 * when the open produced no data, as on a conflict, or when reading throws IOException. Reading
 * task.result after a failed open throws, which fails the continued task.
 */
package com.torrelia.login

import android.util.Log
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException

internal class SnapshotDataReader :
    Continuation<SnapshotsClient.DataOrConflict<Snapshot>, ByteArray?> {
    override fun then(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): ByteArray? {
        val snapshot = task.result?.data
        var bytes: ByteArray? = null
        if (snapshot != null) {
            try {
                bytes = snapshot.snapshotContents?.readFully()
            } catch (e: IOException) {
                Log.e("GSPlayGameV2Manager", "Error while reading Snapshot.", e)
            }
        }
        return bytes
    }
}
