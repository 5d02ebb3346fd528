/*
 * Gets either an existing snapshot's metadata to load or a request to start a new save.
 */
package com.torrora.android.sdk.listener

import com.google.android.gms.games.snapshot.SnapshotMetadata

/**
 * The choice made on the saved-games screen.
 */
interface SavedGameUIListener {
    fun onLoadSnapshot(metadata: SnapshotMetadata)
    fun onCreateNew()
}
