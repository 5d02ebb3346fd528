/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Saved games of the signed-in player, kept in memory by name. A commit made from a copy opened
 * before another commit of the same game (two places writing it) does not overwrite: it becomes
 * the conflicting version, and the next open reports the conflict until resolveConflict settles
 * it. The resolution policy passed to open is not applied: every conflict goes to the caller.
 */
public class SnapshotsClient {

    /** The extras of the saved-games screen's answer: the chosen saved game, or a new one asked for. */
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private static final Map<String, Saved> saved = new HashMap<>();
    private static final Map<String, Saved> conflicts = new HashMap<>();
    private static long lastStamp;

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, -1);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        synchronized (SnapshotsClient.class) {
            Saved current = saved.get(fileName);
            if (current == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new ApiException(
                            new Status(CommonStatusCodes.ERROR, "Snapshot not found: " + fileName)));
                }
                current = new Saved(fileName, new byte[0], "", stamp(), null);
                saved.put(fileName, current);
            }
            Saved other = conflicts.get(fileName);
            if (other != null) {
                return Tasks.forResult(new DataOrConflict<>(null,
                        new SnapshotConflict(other.conflictId, current.open(), other.open())));
            }
            return Tasks.forResult(new DataOrConflict<>(current.open(), null));
        }
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        String name = snapshot.getMetadata().getUniqueName();
        synchronized (SnapshotsClient.class) {
            Saved other = conflicts.get(name);
            if (other == null || !other.conflictId.equals(conflictId)) {
                return Tasks.forException(new ApiException(
                        new Status(CommonStatusCodes.ERROR, "No such conflict: " + conflictId)));
            }
            byte[] data;
            try {
                data = snapshot.getSnapshotContents().readFully();
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            conflicts.remove(name);
            saved.put(name, new Saved(name, data, snapshot.getMetadata().getDescription(), stamp(), null));
        }
        return open(name, false);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        SnapshotMetadata opened = snapshot.getMetadata();
        String name = opened.getUniqueName();
        byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        snapshot.getSnapshotContents().close();
        String description = metadataChange.getDescription() != null
                ? metadataChange.getDescription() : opened.getDescription();
        synchronized (SnapshotsClient.class) {
            Saved current = saved.get(name);
            Saved next;
            if (current != null && current.modified != opened.getLastModifiedTimestamp()) {
                // Written elsewhere since this copy was opened: keep both and let the caller choose.
                next = new Saved(name, data, description, stamp(), UUID.randomUUID().toString());
                conflicts.put(name, next);
            } else {
                next = new Saved(name, data, description, stamp(), null);
                saved.put(name, next);
            }
            return Tasks.forResult(next.metadata());
        }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        // Only builds an Intent that carries the arguments as extras, and nothing here answers it;
        // the library's intent opens the Play Games saved-games screen.
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    static synchronized void saveFromOtherDevice(String name, byte[] data) {
        if (!saved.containsKey(name)) {
            saved.put(name, new Saved(name, data, "", stamp(), null));
        } else {
            conflicts.put(name, new Saved(name, data, "", stamp(), UUID.randomUUID().toString()));
        }
    }

    static synchronized void clear() {
        saved.clear();
        conflicts.clear();
    }

    /** Strictly increasing, so two commits never share a modification time. */
    private static long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static final class Saved {
        final String name;
        final byte[] data;
        final String description;
        final long modified;
        final String conflictId;

        Saved(String name, byte[] data, String description, long modified, String conflictId) {
            this.name = name;
            this.data = data;
            this.description = description;
            this.modified = modified;
            this.conflictId = conflictId;
        }

        SnapshotMetadata metadata() {
            return new SnapshotMetadata(name, description, modified);
        }

        Snapshot open() {
            return new Snapshot(metadata(), new SnapshotContents(data));
        }
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
