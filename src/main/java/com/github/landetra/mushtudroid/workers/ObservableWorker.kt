/*
 * Caches an Observable with RxJava's ObservableCache so that callbacks attached later receive its
 * emissions again. create stores the source and builds the cache, and start subscribes with no
 * handlers. Each subscribe attaches the current WorkerCallback's handlers to the same cache.
 */
package com.github.landetra.mushtudroid.workers

import com.github.landetra.mushtudroid.wrappers.reactivex.ObservableSubscriber
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCache

/**
 * Worker that caches an Observable so that callbacks can subscribe
 * to the cached emissions later on.
 * @param T type of the emitted items.
 */
class ObservableWorker<T> : AbstractWorker<T>() {

    private lateinit var originalObservable: Observable<T>
    private lateinit var cachedObservable: Observable<T>

    companion object Factory {
        fun <T> create(observable: Observable<T>): ObservableWorker<T> {
            return ObservableWorker<T>().apply {
                originalObservable = observable
                invalidateCache()
            }
        }

        // Builds a WorkerCallback by running init on it as receiver, the same as the Completable
        // worker's factory.
        fun <T> createCallback(init: WorkerCallback<T>.() -> Unit): WorkerCallback<T> {
            val wrapper = WorkerCallback<T>()
            wrapper.init()
            return wrapper
        }
    }

    override fun invalidateCache() {
        // Replaces the cache with a new one over the original source, so items held by the earlier
        // cache are not replayed to later subscribers.
        cachedObservable = ObservableCache.from(originalObservable)
    }

    override fun subscribeAndCache(): Disposable {
        return ObservableSubscriber.Builder(cachedObservable)
                .build()
                .subscribe()
    }

    override fun subscribeInternal(): Disposable {
        return ObservableSubscriber.Builder(cachedObservable).apply {
            // onNext is forwarded here, and onOtherErrors keeps its own builder name.
            onNext = callback?.onNext
            onComplete = callback?.onComplete

            onErrorDoFirst = callback?.onErrorDoFirst
            onErrorDoLast = callback?.onErrorDoLast
            onOtherErrors = callback?.onOtherErrors
            onIOError = callback?.onIOError
            onUnauthorizedError = callback?.onUnauthorizedError
        }.build().subscribe()
    }
}
