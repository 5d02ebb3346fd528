/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Event counts of the signed-in player; increments made while signed out are dropped. */
public class EventsClient {

    private static final Map<String, Long> counts = new LinkedHashMap<>();

    EventsClient() {
    }

    public void increment(String eventId, int incrementAmount) {
        if (PlayGames.isSignedIn()) {
            synchronized (EventsClient.class) {
                counts.merge(eventId, (long) incrementAmount, Long::sum);
            }
        }
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        // forceReload is ignored and only events incremented since the last reset appear; the real
        // load lists the game's events from the server.
        return loadEvents(null);
    }

    public Task<AnnotatedData<EventBuffer>> loadByIds(boolean forceReload, String... eventIds) {
        return loadEvents(Arrays.asList(eventIds));
    }

    private static Task<AnnotatedData<EventBuffer>> loadEvents(List<String> ids) {
        if (!PlayGames.isSignedIn()) {
            return PlayGames.signInRequired();
        }
        List<Event> events = new ArrayList<>();
        synchronized (EventsClient.class) {
            for (Map.Entry<String, Long> e : counts.entrySet()) {
                if (ids == null || ids.contains(e.getKey())) {
                    events.add(new Event(e.getKey(), e.getValue()));
                }
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events), false));
    }

    static synchronized void clear() {
        counts.clear();
    }
}
