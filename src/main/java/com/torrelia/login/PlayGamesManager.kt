/*
 * Wraps the Play Games Services v2 clients for sign-in, achievements, leaderboards, events and
 * saved-game snapshots behind one singleton. Initialization runs once, on first use of the object,
 * and its outcome in initialized gates every public method except checkAuthentication. Each call
 * gets a fresh client for the given activity and returns results asynchronously through Task
 * listeners to LoginCallback or DataCallBack. Sign-in checks for an existing session and prompts
 * only when there is none, then loads the current player. Conflicted snapshots are resolved
 * newest-first in a bounded loop between resolveSnapshotConflict and retryResolveConflict.
 */
package com.torrelia.login

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.SnapshotsClient.DataOrConflict
import com.google.android.gms.games.event.EventBuffer
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.DataCallBack

object PlayGamesManager {
    private const val TAG = "GSPlayGameV2Manager"

    /**
     * Request codes passed to startActivityForResult, so the activity's onActivityResult can tell
     * which screen returned; the literal 9009 in showSnapshots serves the same role.
     */
    private val ACHIEVEMENTS_REQUEST_CODE = 9003
    private val LEADERBOARD_REQUEST_CODE = 9004

    /**
     * Only the init block sets this, and nothing resets or retries it, so a failed initialization
     * disables the gated methods for as long as this object lives.
     */
    private var initialized: Boolean = false

    /**
     * Runs on first access to PlayGamesManager and needs SDKImpl to already hold a context; any
     * exception is logged and leaves initialized false.
     */
    init {
        try {
            PlayGamesSdk.initialize(SDKImpl.getInstance().getContext())
            initialized = true
            Log.w(TAG, "init finish")
        } catch (e: Exception) {
            Log.w(TAG, "init ex ${e.message}")
        }
    }
    /**
     * The screen opens only when the intent task succeeds; a failure is dropped without any
     * report.
     */
    fun showAchievements(activity: Activity) {
        if (!initialized) return
        val achievementsClient = PlayGames.getAchievementsClient(activity)
        achievementsClient.achievementsIntent.addOnSuccessListener { intent ->
            activity.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE)
        }
    }

    /**
     * Starts the counter at 0; retryResolveConflict compares this counter against 10.
     */
    fun resolveConflicts(
        activity: Activity,
        result: SnapshotsClient.DataOrConflict<Snapshot>,
        callBack: DataCallBack<Snapshot>
    ) {
        if (!initialized) return
        resolveSnapshotConflict(activity, result, 0, callBack)
    }

    /**
     * load(true) forces a fresh fetch instead of cached data, and reportEventsLoaded handles the
     * outcome.
     */
    fun loadEvents(activity: Activity, back: DataCallBack<EventBuffer>?) {
        if (!initialized) return
        val eventsClient = PlayGames.getEventsClient(activity)
        eventsClient.load(true).addOnCompleteListener { task: Task<AnnotatedData<EventBuffer>?> ->
            reportEventsLoaded(
                back,
                task
            )
        }
    }

    /**
     * When not initialized, the callback gets onLoginFailed at once. Otherwise the isAuthenticated
     * result decides, in checkAuthenticatedThenFetch, whether to load the player directly or to
     * show the interactive sign-in.
     */
    fun signIn(activity: Activity, loginCallback: LoginCallback?) {
        if (!initialized) {
            loginCallback?.onLoginFailed("17", "not init")
            return
        }
        val signInClient = PlayGames.getGamesSignInClient(activity)
        signInClient.isAuthenticated().addOnCompleteListener { task ->
            checkAuthenticatedThenFetch(activity, signInClient, loginCallback, task)
        }
    }

    fun showLeaderboard(activity: Activity, leaderboardId: String) {
        if (!initialized) return
        val leaderboardsClient = PlayGames.getLeaderboardsClient(activity)
        leaderboardsClient.getLeaderboardIntent(leaderboardId)
            .addOnSuccessListener { intent ->
                activity.startActivityForResult(intent, LEADERBOARD_REQUEST_CODE)
            }
    }

    /**
     * The returned task is not observed, so a failed increment goes unreported.
     */
    fun incrementEvent(activity: Activity, eventId: String, incrementAmount: Int) {
        if (!initialized) return
        val eventsClient = PlayGames.getEventsClient(activity)
        eventsClient.increment(eventId, incrementAmount)
    }

    /**
     * createIfNotFound is true, so a missing file name is created. A conflict is handed back
     * unresolved to callBack, which can pass it to resolveConflicts.
     */
    fun openSnapshot(
        activity: Activity,
        fileName: String,
        resolutionPolicy: Int,
        callBack: DataCallBack<DataOrConflict<Snapshot>>
    ) {
        if (!initialized) return
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        snapshotsClient.open(fileName, true, resolutionPolicy)
            .addOnSuccessListener { result -> deliverSnapshot(callBack, result) }
            .addOnFailureListener { e -> reportSnapshotOpenError(callBack, e) }
    }

    /**
     * The open failure is only logged here. When open fails, reading task.result in
     * SnapshotDataReader throws, which fails the continued task, so SnapshotLoadCompleteListener
     * reports onFailure. A conflicted open gives null data and also ends in onFailure.
     */
    fun loadSnapshot(
        activity: Activity, fileName: String,
        resolutionPolicy: Int, callBack: DataCallBack<ByteArray>
    ) {
        if (!initialized) return
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        snapshotsClient.open(fileName, true, resolutionPolicy)
            .addOnFailureListener(SnapshotOpenFailureListener())
            .continueWith(SnapshotDataReader())
            .addOnCompleteListener(
                SnapshotLoadCompleteListener
                    (callBack)
            )
    }

    /**
     * Opens without a resolution policy argument, so the client's default applies. Open and commit
     * failures are logged and also surface through the returned task, as does the "not init" case.
     */
    fun writeSnapshot(
        activity: Activity,
        fileName: String,
        saveGame: ByteArray?,
        coverImage: Bitmap,
        desc: String
    ): Task<SnapshotMetadata> {
        if (!initialized) return Tasks.forException(Exception("not init"))
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)


        return snapshotsClient.open(fileName, true)
            .continueWithTask { task ->
                commitSnapshotContents(
                    saveGame,
                    coverImage,
                    desc,
                    snapshotsClient,
                    task
                )
            }
            .addOnFailureListener { e -> logSnapshotWriteError(e) }
    }

    fun showSnapshots(
        activity: Activity, title: String,
        allowAddButton: Boolean, allowDelete: Boolean, maxSnapshots: Int
    ) {
        if (!initialized) return
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        snapshotsClient.getSelectSnapshotIntent(
            title, allowAddButton,
            allowDelete, maxSnapshots
        )
            .addOnSuccessListener { intent ->
                activity.startActivityForResult(intent, 9009)
            }
    }

    fun submitScore(activity: Activity, leaderBoardID: String, score: Long) {
        if (!initialized) return
        PlayGames.getLeaderboardsClient(activity).submitScore(leaderBoardID, score)
    }

    /**
     * steps is used only for incremental achievements; otherwise the achievement is unlocked and
     * steps is ignored.
     */
    fun updateAchievement(
        activity: Activity,
        isIncremental: Boolean,
        achievementsID: String,
        steps: Int
    ) {
        if (!initialized) return
        if (isIncremental) {
            PlayGames.getAchievementsClient(activity)
                .increment(achievementsID, steps)
        } else {
            PlayGames.getAchievementsClient(activity).unlock(achievementsID)
        }
    }

    /**
     * The ID array is spread into the vararg of loadByIds, and the outcome is reported the same
     * way as in loadEvents.
     */
    fun loadEventsByIds(activity: Activity, eventIds: Array<String>, back: DataCallBack<EventBuffer>?) {
        if (!initialized) return
        val eventsClient = PlayGames.getEventsClient(activity)
        eventsClient.loadByIds(true, *eventIds)
            .addOnCompleteListener { task: Task<AnnotatedData<EventBuffer>?> ->
                notifyEventsLoaded(
                    back,
                    task
                )
            }
    }

    /**
     * This path never prompts: without an existing session it reports onLoginFailed. It does not
     * test initialized itself; when authenticated it calls signIn, which does, and which repeats
     * the isAuthenticated check before loading the player.
     */
    fun checkAuthentication(activity: Activity, loginCallback: LoginCallback?) {
        val signInClient = PlayGames.getGamesSignInClient(activity)
        signInClient.isAuthenticated()
            .addOnCompleteListener { task -> handleAuthCheck(activity, loginCallback, task) }
    }

    private fun checkAuthenticatedThenFetch(
        activity: Activity,
        signInClient: GamesSignInClient,
        loginCallback: LoginCallback?,
        task: Task<AuthenticationResult>
    ) {
        // task.result is read only after isSuccessful is true, so a failed check falls through to
        // the interactive signIn instead of throwing.
        val isAuthenticated =
            task.isSuccessful && task.result!!.isAuthenticated
        if (isAuthenticated) {
            fetchCurrentPlayer(activity, signInClient, loginCallback)
        } else {
            signInClient.signIn().addOnCompleteListener { innerTask ->
                handleSignInResult(
                    activity,
                    signInClient,
                    loginCallback,
                    innerTask
                )
            }
        }
    }

    /**
     * Both the silent and the interactive success paths end here, so a successful login always
     * reports the current player's data.
     */
    private fun fetchCurrentPlayer(
        activity: Activity,
        signInClient: GamesSignInClient,
        loginCallback: LoginCallback?
    ) {
        PlayGames.getPlayersClient(activity)
            .currentPlayer
            .addOnCompleteListener { playerTask -> reportPlayerLogin(loginCallback, playerTask) }
    }

    private fun reportPlayerLogin(
        loginCallback: LoginCallback?,
        playerTask: Task<Player>
    ) {
        // The message is converted with toString, so a missing exception or message gives the text
        // "null".
        if (!playerTask.isSuccessful) {
            loginCallback?.onLoginFailed("17", playerTask.exception?.message.toString())
            return
        }
        Log.d(TAG, "login success " + playerTask.result!!.playerId)
        val player: Player = playerTask.result!!
        if (loginCallback != null) {
            // playerId and displayName come from the player; the other three arguments are fixed
            // values.
            loginCallback.onLoginSuccess(
                player.playerId, player.displayName, "null",
                "", "17"
            )
        }
    }

    private fun handleSignInResult(
        activity: Activity,
        signInClient: GamesSignInClient,
        loginCallback: LoginCallback?,
        task: Task<AuthenticationResult>
    ) {
        // Three outcomes: an authenticated result leads to the player lookup, a task exception
        // passes on its message, and a completed but unauthenticated result gets a generic
        // message.
        val success = task.isSuccessful && task.result!!.isAuthenticated
        if (success) {
            fetchCurrentPlayer(activity, signInClient, loginCallback)
        } else if (task.exception != null) {
            Log.e(TAG, "Sign-in failed: " + task.exception!!.message)
            loginCallback?.onLoginFailed("17", task.exception?.message)
        } else {
            Log.e(TAG, "Sign-in failed: Unknown error")
            loginCallback?.onLoginFailed("17", "failed: Unknown error")
        }
    }

    private fun notifyEventsLoaded(back: DataCallBack<EventBuffer>?, task: Task<AnnotatedData<EventBuffer>?>) {
        if (task.isSuccessful) {
            // A successful task whose AnnotatedData or buffer is null throws at the !! instead of
            // calling back.
            back?.onSuccess(task.result?.get()!!)
        } else {
            val exception = task.exception
            // Failures that are not an ApiException get the fixed code 10. For example, an
            // ApiException with statusCode 7 produces "Error loading events 7".
            val errorCode = if (exception is ApiException) exception.statusCode else 10
            back?.onFailure("Error loading events $errorCode")
            Log.d(TAG, "Error loading events $errorCode")
        }
    }

    private fun handleAuthCheck(
        activity: Activity,
        loginCallback: LoginCallback?,
        task: Task<AuthenticationResult>
    ) {
        // The null-safe comparison treats a successful task with a null result as not
        // authenticated.
        val authenticated = task.isSuccessful && task.result?.isAuthenticated == true
        if (authenticated) {
            signIn(activity, loginCallback)
        } else {
            loginCallback?.onLoginFailed("17", "login not authenticated")
        }
    }

    /**
     * Reports for loadEvents in the same way notifyEventsLoaded reports for loadEventsByIds.
     */
    private fun reportEventsLoaded(
        back: DataCallBack<EventBuffer>?,
        task: Task<AnnotatedData<EventBuffer>?>
    ) {
        if (task.isSuccessful) {
            back?.onSuccess(task.result?.get()!!)
        } else {
            val exception = task.exception
            val errorCode = if (exception is ApiException) exception.statusCode else 10
            back?.onFailure("Error loading events $errorCode")
            Log.d(TAG, "Error loading events $errorCode")
        }
    }

    private fun resolveSnapshotConflict(
        activity: Activity,
        result: DataOrConflict<Snapshot>,
        retryCount: Int,
        callBack: DataCallBack<Snapshot>
    ) {
        if (!initialized) return

        // With no conflict, callBack gets result.data read back from an already completed
        // TaskCompletionSource; the !! throws if that data is null.
        if (!result.isConflict) {
            val source = TaskCompletionSource<Snapshot?>()
            source.setResult(result.data)
            callBack.onSuccess(source.getTask().getResult()!!)
            return
        }

        val conflict = result.conflict!!
        val snapshot = conflict.snapshot
        val conflictingSnapshot = conflict.conflictingSnapshot
        // Keep whichever snapshot was modified most recently
        val resolveResult =
            if (snapshot.metadata.lastModifiedTimestamp < conflictingSnapshot.metadata.lastModifiedTimestamp)
                // The comparison is strict, so equal timestamps keep snapshot; for example, times
                // 100 and 200 pick conflictingSnapshot.
                conflictingSnapshot
            else
                snapshot
        val id = conflict.conflictId

        // resolveConflict returns a new DataOrConflict, which may conflict again;
        // retryResolveConflict passes it back here with the count raised by one.
        PlayGames.getSnapshotsClient(activity)
            .resolveConflict(id, resolveResult)
            .continueWith { t -> retryResolveConflict(retryCount, activity, callBack, t) }
    }

    private fun deliverSnapshot(
        back: DataCallBack<DataOrConflict<Snapshot>>,
        result: DataOrConflict<Snapshot>?
    ) {
        // checkNotNull throws IllegalStateException on a null result, so back never receives null.
        checkNotNull(result)
        back.onSuccess(result)
    }

    private fun reportSnapshotOpenError(back: DataCallBack<DataOrConflict<Snapshot>>, e: Exception) {
        Log.e(TAG, "Error while loadSnapshot opening Snapshot.", e)
        // toString turns a missing message into the text "null".
        back.onFailure(e.message.toString())
    }

    private fun commitSnapshotContents(
        saveGame: ByteArray?,
        coverImage: Bitmap?,
        desc: String?,
        snapshotsClient: SnapshotsClient,
        task: Task<DataOrConflict<Snapshot>>
    ): Task<SnapshotMetadata>? {
        // task.result throws if open failed, so the task from continueWithTask fails with that
        // exception.
        val snapshotResult = task.result
        if (snapshotResult == null) {
            return Tasks.forException(Exception("snapshotsClient open result is null"))
        }
        // data is null when the open produced a conflict, which leads to the "result data is null"
        // failure; this path does no conflict resolution.
        val snapshot = snapshotResult.data
        if (snapshot != null) {
            // A null saveGame leaves the contents as opened, but the cover image and description
            // are still committed.
            if (saveGame != null) {
                snapshot.snapshotContents.writeBytes(saveGame)
            }

            val builder = SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)

            val metadataChange = builder.build()
            return snapshotsClient.commitAndClose(snapshot, metadataChange)
        }
        return Tasks.forException(Exception("result data is null"))
    }

    private fun logSnapshotWriteError(e: Exception) {
        e.printStackTrace()
        Log.e(TAG, "Error while writeSnapshot opening Snapshot.", e)

    }

    private fun retryResolveConflict(
        retryCount: Int,
        activity: Activity,
        back: DataCallBack<Snapshot>,
        t: Task<DataOrConflict<Snapshot>>
    ) {
        // A failed resolveConflict goes to onFailure. Counts 0 through 9 pass the new result back,
        // so resolveConflict runs at most 11 times before onFailure.
        if (!t.isSuccessful) {
            back.onFailure(t.exception?.message.toString())
        } else if (retryCount < 10) {
            resolveSnapshotConflict(activity, t.getResult(), retryCount + 1, back)
        } else {
            Log.d(TAG, "Could not resolve snapshot conflicts")
            back.onFailure("Could not resolve snapshot conflicts")
        }
    }
}
