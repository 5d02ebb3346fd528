/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The clients, and the player's side of the service: who the player is (set by a test) and
 * whether they signed in. Achievements, scores, events and saved games live in the clients' memory.
 */
public final class PlayGames {

    /**
     * Every client getter ignores its activity and reads this one static state, so it lasts across
     * activities and tests until reset is called.
     */
    private static Player player;
    private static boolean signedIn;
    private static boolean offline;

    private PlayGames() {
    }

    /** Stand-in only: the Play Games player who signs in from now on (null: sign-in is cancelled). */
    public static synchronized void setPlayer(String playerId, String displayName) {
        player = playerId == null ? null : new Player(playerId, displayName);
        signedIn = false;
    }

    /** Stand-in only: the network is down, so the signed-in player's profile does not load. */
    public static synchronized void setOffline(boolean value) {
        offline = value;
    }

    /** Stand-in only: no player, signed out, and no achievements, scores, events or saved games. */
    public static synchronized void reset() {
        player = null;
        signedIn = false;
        offline = false;
        AchievementsClient.clear();
        LeaderboardsClient.clear();
        EventsClient.clear();
        SnapshotsClient.clear();
    }

    /** Stand-in only: steps reached on an incremental achievement (0 if none). */
    public static int getAchievementSteps(String achievementId) {
        return AchievementsClient.steps(achievementId);
    }

    /** Stand-in only: whether an achievement was unlocked. */
    public static boolean isAchievementUnlocked(String achievementId) {
        return AchievementsClient.unlocked(achievementId);
    }

    /** Stand-in only: the best score submitted to a leaderboard (null if none). */
    public static Long getLeaderboardScore(String leaderboardId) {
        return LeaderboardsClient.best(leaderboardId);
    }

    /**
     * Stand-in only: another device of the same player saves this game; the next open of it on
     * this device reports a conflict between the two.
     */
    public static void saveFromOtherDevice(String snapshotName, byte[] data) {
        SnapshotsClient.saveFromOtherDevice(snapshotName, data);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        checkInitialized();
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity) {
        checkInitialized();
        return new EventsClient();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        checkInitialized();
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        checkInitialized();
        return new SnapshotsClient();
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.isInitialized()) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }

    static synchronized Player player() {
        return player;
    }

    static synchronized boolean isOffline() {
        return offline;
    }

    static synchronized boolean isSignedIn() {
        // The player stays signed out until GamesSignInClient.signIn runs, whereas real Play Games
        // v2 tries to sign the player in automatically at launch.
        return signedIn && player != null;
    }

    /** The sign-in screen: the player a test set signs in; with none set the user cancels. */
    static synchronized boolean signIn() {
        signedIn = player != null;
        return signedIn;
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
    }
}
