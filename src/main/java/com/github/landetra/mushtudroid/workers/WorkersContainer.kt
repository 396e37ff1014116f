/*
 * Process-wide registry that maps integer ids to workers and issues ids from a counter.
 * addAndStart replaces and starts a worker, and stop stops it and removes it. unsubscribe only
 * detaches callbacks, and restart rebuilds a worker in place.
 */
package com.github.landetra.mushtudroid.workers

import android.util.Log
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object WorkersContainer {

    private val workers: HashMap<Int, Worker> = HashMap()
    private val atomicId = AtomicInteger(0)

    @JvmStatic
    fun getUniqueId(): Int {
        // reset on reaching max int value to avoid overflow
        if (atomicId.get() == Int.MAX_VALUE) {
            // Example: once the counter holds Int.MAX_VALUE, the next call sets it to 0 and
            // returns 1, so the ids it returns stay positive.
            atomicId.set(0)
        }
        return atomicId.incrementAndGet()
    }

    val uniqueId: Int
        /**
         * Each read of this property takes a new id.
         */
        @JvmName("nextUniqueId") get() = getUniqueId()

    fun addAndStart(worker: Worker, id: Int) {
        Log.d(this::class.java.simpleName, "starting worker with id=$id")

        // The previous worker under this id is stopped first so its caching subscription is
        // disposed rather than lost when overwritten.
        workers[id]?.stop()
        workers[id] = worker

        worker.start()
    }

    @JvmStatic
    fun getWorker(id: Int): Worker? {
        return workers[id]
    }

    @JvmStatic
    fun <T> getObservableWorker(id: Int): ObservableWorker<T>? {
        // as? returns null for an unknown id or a worker of another class, and the type argument
        // is not checked.
        return getWorker(id) as? ObservableWorker<T>
    }

    fun stop(id: Int) {
        Log.d(this::class.java.simpleName, "sending stop signal for worker with id=$id")

        workers[id]?.stop()
        workers.remove(id)
    }

    fun stop(ids: Iterable<Int>) {
        for (id in ids) {
            stop(id)
        }
    }

    fun unsubscribe(ids: Iterable<Int>) {
        for (id in ids) {
            Log.d(this::class.java.simpleName, "sending unsubscribe signal for worker with id=$id")
            workers[id]?.unsubscribe()
        }
    }

    @JvmStatic
    fun restart(id: Int) {
        // Order matters: stop disposes the old subscriptions, invalidateCache builds a fresh
        // cache, and start subscribes to it. An unknown id does nothing.
        workers[id]?.stop()
        workers[id]?.invalidateCache()
        workers[id]?.start()
    }
}
