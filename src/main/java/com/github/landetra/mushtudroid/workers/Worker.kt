/*
 * Lifecycle that WorkersContainer drives: start the work, detach callbacks, stop fully, and
 * rebuild the cache.
 */
package com.github.landetra.mushtudroid.workers

interface Worker {
    fun start()
    fun unsubscribe()
    fun stop()
    fun invalidateCache()
}
