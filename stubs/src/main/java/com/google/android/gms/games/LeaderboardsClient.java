/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Leaderboards of the signed-in player: each keeps the best (highest) score; signed out, submits are dropped. */
public class LeaderboardsClient {

    private static final Map<String, Long> best = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.isSignedIn()) {
            synchronized (LeaderboardsClient.class) {
                // Always keeps the higher score, whereas a real leaderboard may be configured to
                // rank lower scores first.
                best.merge(leaderboardId, score, Math::max);
            }
        }
    }

    static synchronized Long best(String leaderboardId) {
        return best.get(leaderboardId);
    }

    static synchronized void clear() {
        best.clear();
    }
}
