/*
 * Wraps a Completable in CompletableCache so that callbacks attached later subscribe to the same
 * cached Completable. create stores the source and builds the cache. start subscribes with no
 * handlers. Each subscribe then attaches a WorkerCallback's handlers to that cache, and
 * invalidateCache swaps in a fresh one.
 */
package com.github.landetra.mushtudroid.workers

import com.github.landetra.mushtudroid.jvm.rxjava.CompletableCache
import com.github.landetra.mushtudroid.wrappers.reactivex.CompletableSubscriber
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins

/**
 * Worker that caches a Completable so that callbacks can subscribe
 * to the cached result later on.
 */
class CompletableWorker : AbstractWorker<Void>() {

    private lateinit var originalCompletable: Completable
    private lateinit var cachedCompletable: Completable

    companion object Factory {
        fun create(completable: Completable): CompletableWorker {
            return CompletableWorker().apply {
                originalCompletable = completable
                // This runs inside create because both lateinit fields are read later, so a worker
                // made with the bare constructor fails on first use.
                invalidateCache()
            }
        }

        /**
         * Runs init with a new WorkerCallback as receiver, so handlers can be set in a block.
         */
        fun <T> createCallback(init: WorkerCallback<T>.() -> Unit): WorkerCallback<T> {
            val wrapper = WorkerCallback<T>()
            wrapper.init()
            return wrapper
        }
    }

    override fun invalidateCache() {
        // Builds a new cache over the stored original, so that after restart the source is
        // subscribed anew; onAssembly applies any global RxJava assembly hook.
        cachedCompletable = RxJavaPlugins.onAssembly(CompletableCache(originalCompletable))
    }

    override fun subscribeAndCache(): Disposable {
        return CompletableSubscriber.Builder(cachedCompletable)
                .build()
                .subscribe()
    }

    override fun subscribeInternal(): Disposable {
        return CompletableSubscriber.Builder(cachedCompletable).apply {
            // Handlers are read from the callback at build time and are null when no callback is
            // set.
            onErrorDoFirst = callback?.onErrorDoFirst
            onErrorDoLast = callback?.onErrorDoLast

            onComplete = callback?.onComplete
            // The callback's onOtherErrors is passed to the builder's onError.
            onError = callback?.onOtherErrors
            onIOError = callback?.onIOError
            onUnauthorizedError = callback?.onUnauthorizedError
        }.build().subscribe()
    }
}
