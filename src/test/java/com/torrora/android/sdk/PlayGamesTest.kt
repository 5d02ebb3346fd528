/*
 * Exercises the SDK's Play Games wrappers against the Play Games client. Each test starts from a
 * player signed in through PlayGamesManager.signIn and ends with PlayGames.reset. Asynchronous
 * DataCallBack answers become plain values through answer, which drives the main looper with
 * waitFor until onSuccess or onFailure has run. Failures come back wrapped in Failed, so tests can
 * tell them apart from data. Saved games go through write, which waits for the returned task, and
 * bytes, which loads one slot's contents. The conflict test depends on this order: a local write,
 * then a save from another device, then open and resolve.
 */
package com.torrora.android.sdk

import android.graphics.Bitmap
import android.os.Looper
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.event.EventBuffer
import com.google.android.gms.games.snapshot.Snapshot
import com.torrelia.login.LoginCallback
import com.torrelia.login.PlayGamesManager
import com.torrora.android.sdk.listener.DataCallBack
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Play Games services of the signed-in player: achievements, leaderboards, events, saved games. */
class PlayGamesTest : SdkTest() {

    /**
     * Wraps a failure message so that answer can return it in the same Any slot as data, and a
     * test can check it with is or as.
     */
    private class Failed(val msg: String)

    /**
     * A 1x1 image passed as the cover of every saved game written; its pixels are never checked.
     */
    private val cover = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    @Before
    fun signIn() {
        /**
         * The player is set before signIn. signedIn flips only in onSuccess, so a failed sign-in
         * ends in waitFor's timeout rather than a silent pass.
         */
        PlayGames.setPlayer("player-1", "Pat")
        var signedIn = false
        PlayGamesManager.signIn(game, object : LoginCallback() {
            override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
                signedIn = true
            }
        })
        waitFor("Play Games sign-in") { signedIn }
    }

    @After
    fun signOut() = PlayGames.reset()

    /** What a DataCallBack call answered: its data, or Failed with the message. */
    private fun <T> answer(what: String, start: (DataCallBack<T>) -> Unit): Any {
        // res stays null until either callback runs, and waitFor returns only once it is set,
        // which is why the !! below holds. A success whose data is null never ends the wait and
        // times out.
        var res: Any? = null
        start(object : DataCallBack<T> {
            override fun onSuccess(data: T) { res = data }
            override fun onFailure(errorMsg: String) { res = Failed(errorMsg) }
        })
        waitFor(what) { res != null }
        return res!!
    }

    /**
     * Returns the task only after it completes, whether or not it succeeded, so callers can check
     * isSuccessful or read result. The data string doubles as the save's description.
     */
    private fun write(name: String, data: String) = SnapshotsManager.writeSnapshot(game, name, data.toByteArray(), cover, data)
        .also { task -> waitFor("write $name") { task.isComplete } }

    /**
     * Loads one slot's raw contents and yields either the ByteArray or a Failed.
     */
    private fun bytes(name: String) = answer<ByteArray>("load $name") { SnapshotsManager.loadSnapshotByteArray(game, name, 1, it) }

    @Test
    fun achievementsScoresAndEventsReachTheService() {
        // With the flag true the values add up to the step count: 3 and 2 make 5, and ach-steps
        // stays locked. With the flag false, ach-boss ends unlocked.
        PlayGamesManager.updateAchievement(game, true, "ach-steps", 3)
        PlayGamesManager.updateAchievement(game, true, "ach-steps", 2)
        PlayGamesManager.updateAchievement(game, false, "ach-boss", 5)
        assertEquals(5, PlayGames.getAchievementSteps("ach-steps"))
        assertFalse(PlayGames.isAchievementUnlocked("ach-steps"))
        assertTrue(PlayGames.isAchievementUnlocked("ach-boss"))
        PlayGamesManager.submitScore(game, "board-1", 1200L)
        assertEquals(1200L, PlayGames.getLeaderboardScore("board-1"))
        PlayGamesManager.showAchievements(game)
        PlayGamesManager.showLeaderboard(game, "board-1")
        // Idling lets both show calls start their screens. Each read below consumes one recorded
        // start, so the two request codes must come out in exactly this order.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(9004, shadowOf(game).nextStartedActivityForResult.requestCode)
        assertEquals(9003, shadowOf(game).nextStartedActivityForResult.requestCode)

        // Increments to the same event accumulate: ev-1 gets 2 + 3 = 5 and ev-2 gets 1.
        PlayGamesManager.incrementEvent(game, "ev-1", 2)
        PlayGamesManager.incrementEvent(game, "ev-1", 3)
        PlayGamesManager.incrementEvent(game, "ev-2", 1)
        val all = answer<EventBuffer>("events") { PlayGamesManager.loadEvents(game, it) } as EventBuffer
        assertEquals(mapOf("ev-1" to 5L, "ev-2" to 1L), all.associate { it.eventId to it.value })
        // Loading by id returns only the events named, here just ev-2.
        val some = answer<EventBuffer>("events by id") { PlayGamesManager.loadEventsByIds(game, arrayOf("ev-2"), it) }
        assertEquals(listOf("ev-2"), (some as EventBuffer).map { it.eventId })
        // Signed out, the load fails with the service's status code (4: sign-in required).
        PlayGames.reset()
        assertEquals("Error loading events 4", (answer<EventBuffer>("events") { PlayGamesManager.loadEvents(game, it) } as Failed).msg)
    }

    @Test
    fun aSavedGameIsWrittenAndLoadedBack() {
        val task = write("slot-1", "level=3")
        // The task's result carries the description given at write time, which write sets to the
        // data itself.
        assertEquals("level=3", task.result.description)
        assertArrayEquals("level=3".toByteArray(), bytes("slot-1") as ByteArray)
    }

    @Test
    fun aSavedGameConflictIsResolvedToTheNewerVersion() {
        write("slot-2", "mine")
        // A save from another device to the same slot puts it in conflict with the local write.
        PlayGames.saveFromOtherDevice("slot-2", "theirs".toByteArray())
        // While in conflict, the plain load and the write fail.
        assertTrue(bytes("slot-2") is Failed)
        assertFalse(write("slot-2", "again").isSuccessful)

        @Suppress("UNCHECKED_CAST")
        val opened = answer<SnapshotsClient.DataOrConflict<Snapshot>>("open") {
            SnapshotsManager.loadSnapshot(game, "slot-2", 1, it)
        } as SnapshotsClient.DataOrConflict<Snapshot>
        assertTrue(opened.isConflict)
        // The conflict resolves to the other device's data. A later plain load of the slot then
        // succeeds with that data.
        val resolved = answer<Snapshot>("resolve") { SnapshotsManager.processSnapshotOpenResult(game, opened, it) } as Snapshot
        assertArrayEquals("theirs".toByteArray(), resolved.snapshotContents.readFully())
        assertArrayEquals("theirs".toByteArray(), bytes("slot-2") as ByteArray)
        // The conflict is settled, so resolving it again fails, and the game hears so.
        assertTrue(answer<Snapshot>("resolve again") { SnapshotsManager.processSnapshotOpenResult(game, opened, it) } is Failed)
    }

    @Test
    fun theSavedGamesScreensChoiceReachesTheGamesListener() {
        // Collects each choice in arrival order: a picked save adds its unique name, and a
        // new-save request adds the string new.
        val chosen = mutableListOf<Any>()
        SnapshotsManager.setSavedGameUIListener(object : com.torrora.android.sdk.listener.SavedGameUIListener {
            override fun onLoadSnapshot(metadata: com.google.android.gms.games.snapshot.SnapshotMetadata) { chosen += metadata.uniqueName }
            override fun onCreateNew() { chosen += "new" }
        })
        SnapshotsManager.showSavedGamesUI(game, "Saves", true, true, 5)
        // The screen starts asynchronously, so the test waits until a start is recorded before
        // reading its request code.
        waitFor("the saved-games screen") { shadowOf(game).peekNextStartedActivityForResult() != null }
        assertEquals(9009, shadowOf(game).nextStartedActivityForResult.requestCode)
        val metadata = com.google.android.gms.games.snapshot.SnapshotMetadata("slot-2", "", 1L)
        // Both results use the same request code. One carries picked metadata and the other the
        // new-save flag, and the listener must hear them in that order.
        SnapshotsManager.onActivityResult(9009, android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, metadata))
        SnapshotsManager.onActivityResult(9009, android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true))
        assertEquals(listOf<Any>("slot-2", "new"), chosen)
    }
}
