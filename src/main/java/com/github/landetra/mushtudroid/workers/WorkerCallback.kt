package com.github.landetra.mushtudroid.workers

class WorkerCallback<T> {
    var onNext: ((T) -> Unit) = {}
    var onComplete: (() -> Unit) = {}

    var onErrorDoFirst: ((Throwable) -> Unit)? = null
    var onErrorDoLast: ((Throwable) -> Unit)? = null

    /**
     * Unlike the other error handlers, this defaults to a no-op rather than null.
     */
    var onOtherErrors: ((Throwable) -> Unit)? = {}
    var onIOError: ((Throwable) -> Unit)? = null
    var onUnauthorizedError: ((Throwable) -> Unit)? = null
}
