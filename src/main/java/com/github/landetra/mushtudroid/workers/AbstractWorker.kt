/*
 * Base worker that keeps one long-lived caching subscription apart from the subscriptions made for
 * callbacks. start stores the caching subscription from subscribeAndCache in origDisposable. Each
 * subscribe records the callback and adds a subscriptionInternal result to cacheSubscribers.
 * unsubscribe drops only those callback subscriptions. stop must come after start, because
 * origDisposable is lateinit.
 */
package com.github.landetra.mushtudroid.workers

import android.util.Log
import com.github.landetra.mushtudroid.extensions.reactivex.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractWorker<T> : Worker {

    protected var callback: WorkerCallback<T>? = null
    private val cacheSubscribers = CompositeDisposable()
    private lateinit var origDisposable: Disposable

    override fun start() {
        origDisposable = subscribeAndCache()
        Log.d(javaClass.simpleName, "Subscribe and caching.")
    }

    fun subscribe(workerCallback: WorkerCallback<T>) {
        // The callback is set before subscribeInternal runs, since subclasses read it while
        // building the subscriber.
        callback = workerCallback
        cacheSubscribers += subscribeInternal()
    }

    override fun unsubscribe() {
        callback = null
        // clear disposes the callback subscriptions but leaves the composite usable, so a later
        // subscribe still works.
        cacheSubscribers.clear()
    }

    override fun stop() {
        unsubscribe()

        if (!origDisposable.isDisposed) {
            origDisposable.dispose()
        }

        Log.d(this::class.java.simpleName, "onDestroy and unsubscribing completely.")
    }

    protected abstract fun subscribeAndCache(): Disposable
    protected abstract fun subscribeInternal(): Disposable
}
