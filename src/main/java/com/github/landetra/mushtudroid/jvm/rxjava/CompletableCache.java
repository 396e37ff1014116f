package com.github.landetra.mushtudroid.jvm.rxjava;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

/**
 * Subscribes to its source once, on the first subscriber, and replays the completion or the
 * error to every later subscriber.
 */
public final class CompletableCache extends Completable {
    private final Completable cached;

    public CompletableCache(CompletableSource source) {
        // wrap accepts any CompletableSource. cache() makes the single upstream subscription
        // described above.
        cached = Completable.wrap(source).cache();
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // Observers share that one upstream run, so the source's side effects happen only once.
        cached.subscribe(observer);
    }
}
