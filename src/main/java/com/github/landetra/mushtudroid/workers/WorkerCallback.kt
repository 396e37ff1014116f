/*
 * Holds the handlers a worker copies into its subscriber builders. onNext and onComplete default
 * to empty blocks, as does onOtherErrors. The other error handlers default to null.
 */
package com.github.landetra.mushtudroid.workers

class WorkerCallback<T> {
    /**
     * The JvmName renames these setters so they do not clash on the JVM with setOnNext and
     * setOnComplete below.
     */
    @set:JvmName("assignOnNext")
    var onNext: ((T) -> Unit) = {}
    @set:JvmName("assignOnComplete")
    var onComplete: (() -> Unit) = {}

    var onErrorDoFirst: ((Throwable) -> Unit)? = null
    var onErrorDoLast: ((Throwable) -> Unit)? = null

    var onOtherErrors: ((Throwable) -> Unit)? = {}
    var onIOError: ((Throwable) -> Unit)? = null
    /**
     * This property has no block-style setter and is set by direct assignment.
     */
    var onUnauthorizedError: ((Throwable) -> Unit)? = null

    fun onNext(block: (T) -> Unit) { onNext = block }
    fun setOnNext(block: (T) -> Unit) { onNext = block }
    fun onComplete(block: () -> Unit) { onComplete = block }
    fun setOnComplete(block: () -> Unit) { onComplete = block }
    fun onErrorDoFirst(block: (Throwable) -> Unit) { onErrorDoFirst = block }
    fun doOnErrorFirst(block: (Throwable) -> Unit) { onErrorDoFirst = block }
    fun onErrorDoLast(block: (Throwable) -> Unit) { onErrorDoLast = block }
    fun onIOError(block: (Throwable) -> Unit) { onIOError = block }
    fun onOtherErrors(block: (Throwable) -> Unit) { onOtherErrors = block }
}
