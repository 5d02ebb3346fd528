/*
 * Wraps Google Play Games saved games through PlayGamesManager.INSTANCE: writing a snapshot,
 * loading its bytes, opening it with conflict results, resolving conflicts and showing the
 * saved-games screen. A choice made on that screen comes back only through onActivityResult, which
 * the game must call, and is routed to the replaceable static savedGameUIListener. A typical load
 * opens with loadSnapshot, then passes the DataOrConflict result to processSnapshotOpenResult to
 * get a single Snapshot.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.torrora.android.sdk.listener.DataCallBack;
import com.torrora.android.sdk.listener.SavedGameUIListener;
import com.torrelia.login.PlayGamesManager;

public class SnapshotsManager {
    /**
     * The default listener does nothing, so screen results that arrive before
     * setSavedGameUIListener is called are dropped.
     */
    public static SavedGameUIListener savedGameUIListener = new SavedGameUIListener() {
        @Override
        public void onLoadSnapshot(SnapshotMetadata metadata) {

        }

        @Override
        public void onCreateNew() {

        }
    };

    /**
     * Returns the Task directly, so the caller watches for completion and failure instead of
     * getting a callback.
     */
    public static Task<SnapshotMetadata> writeSnapshot(Activity activity
            , String savedDataName
            , byte[] bytes
            , final Bitmap image
            , final String description) {
        return PlayGamesManager.INSTANCE.writeSnapshot(activity, savedDataName, bytes, image, description);
    }


    /**
     * Takes the same conflictPolicy input as loadSnapshot, but the callback receives raw bytes
     * instead of the open Snapshot.
     */
    public static void loadSnapshotByteArray(
            Activity activity,
            String savedDataName,
            int conflictPolicy,
            DataCallBack<byte[]> dataCallBack
    ) {

        PlayGamesManager.INSTANCE.loadSnapshot(activity, savedDataName, conflictPolicy, dataCallBack);
    }

    public static void loadSnapshot(Activity activity,
                                    String savedDataName,
                                    int conflictPolicy,
                                    DataCallBack<SnapshotsClient.DataOrConflict<Snapshot>> dataCallBack
    ) {
        PlayGamesManager.INSTANCE.openSnapshot(activity, savedDataName, conflictPolicy, dataCallBack);
    }

    public static void processSnapshotOpenResult(Activity activity,
                                                 SnapshotsClient.DataOrConflict<Snapshot> conflictResult,
                                                 DataCallBack<Snapshot> resultDataCallBack) {

        PlayGamesManager.INSTANCE.resolveConflicts(activity, conflictResult, resultDataCallBack);
    }

    public static void showSavedGamesUI(Activity activity, String title,
                                        boolean allowAddButton, boolean allowDelete,
                                        int maxNumberOfSavedGamesToShow) {

        PlayGamesManager.INSTANCE.showSnapshots(activity, title, allowAddButton, allowDelete, maxNumberOfSavedGamesToShow);
    }

    /**
     * Every later call to onActivityResult reports to this listener.
     */
    public static void setSavedGameUIListener(SavedGameUIListener listener) {
        savedGameUIListener = listener;
    }

    /**
     * The game passes its activity's results here: the saved-games screen (request 9009) answers
     * with the saved game chosen, or with a request for a new one.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9009 || data == null) {
            return;
        }
        // The metadata check runs first, so an intent carrying both extras loads a game instead of
        // creating one. An intent carrying neither does nothing.
        if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
            savedGameUIListener.onLoadSnapshot(data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA));
        } else if (data.getBooleanExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, false)) {
            savedGameUIListener.onCreateNew();
        }
    }

}
