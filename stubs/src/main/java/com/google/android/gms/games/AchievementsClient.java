/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Achievements of the signed-in player; calls made while signed out are dropped. */
public class AchievementsClient {

    private static final Map<String, Integer> steps = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void increment(String achievementId, int numSteps) {
        if (PlayGames.isSignedIn()) {
            synchronized (AchievementsClient.class) {
                // Steps grow without a cap and never unlock the achievement; the real service
                // stops at the achievement's total and unlocks it there.
                steps.merge(achievementId, numSteps, Integer::sum);
            }
        }
    }

    public void unlock(String achievementId) {
        if (PlayGames.isSignedIn()) {
            synchronized (AchievementsClient.class) {
                unlocked.add(achievementId);
            }
        }
    }

    static synchronized int steps(String achievementId) {
        return steps.getOrDefault(achievementId, 0);
    }

    static synchronized boolean unlocked(String achievementId) {
        return unlocked.contains(achievementId);
    }

    static synchronized void clear() {
        steps.clear();
        unlocked.clear();
    }
}
