/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents snapshotContents;

    public Snapshot(SnapshotMetadata metadata, SnapshotContents snapshotContents) {
        this.metadata = metadata;
        this.snapshotContents = snapshotContents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return snapshotContents;
    }
}
