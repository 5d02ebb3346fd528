/* Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): a Google sign-in and game service, not served here; state kept in memory. */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;
    private final boolean stale;

    AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return stale;
    }
}
