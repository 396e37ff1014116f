/*
 * Wraps an Observable so that it is subscribed on the IO scheduler and its items, completion and
 * errors arrive on the Android main thread, with errors routed by type. A Builder collects the
 * handlers, either through property assignment or its block-style setters. build(), or the
 * companion build with an init lambda, copies them into an ObservableSubscriber, and subscribe()
 * starts the stream and returns its Disposable.
 */
package com.github.landetra.mushtudroid.wrappers.reactivex

import com.github.landetra.mushtudroid.extensions.reactivex.subscribeBy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException

class ObservableSubscriber<T> private constructor(
    private val originalObservable: Observable<T>,
    private val onOtherErrors: ((Throwable) -> Unit)? = null,
    private val onComplete: (() -> Unit)? = null,
    private val onNext: ((T) -> Unit)? = null,
    private val onIOError: ((Throwable) -> Unit)? = null,
    private val onUnauthorizedError: ((Throwable) -> Unit)? = null,
    private val onErrorFirst: ((Throwable) -> Unit)? = null,
    private val onErrorLast: ((Throwable) -> Unit)? = null
) {
    companion object {
        /**
         * Makes a Builder for the observable, runs init with it as receiver and builds
         * immediately, e.g. build(obs) { onNext { show(it) } }.
         */
        fun <T> build(observable: Observable<T>, init: Builder<T>.() -> Unit): ObservableSubscriber<T> =
            Builder(observable).apply(init).build()
    }

    constructor(builder: Builder<T>) : this(
        builder.originalObservable,
        builder.onOtherErrors,
        builder.onComplete,
        builder.onNext,
        builder.onIOError,
        builder.onUnauthorizedError,
        builder.onErrorDoFirst,
        builder.onErrorDoLast
    )

    /**
     * onOtherErrors, onComplete and onNext default to empty lambdas. The IO, unauthorized, first
     * and last error handlers default to null.
     */
    class Builder<T>(
        internal val originalObservable: Observable<T>
    ) {
        var onOtherErrors: ((Throwable) -> Unit)? = {}
        var onComplete: (() -> Unit)? = {}
        var onNext: ((T) -> Unit)? = {}
        var onIOError: ((Throwable) -> Unit)? = null
        var onUnauthorizedError: ((Throwable) -> Unit)? = null
        var onErrorDoFirst: ((Throwable) -> Unit)? = null
        var onErrorDoLast: ((Throwable) -> Unit)? = null

        // Let an init block use call syntax instead of assignment. Each call replaces any handler
        // set before it.
        fun onNext(block: (T) -> Unit) { onNext = block }
        fun onComplete(block: () -> Unit) { onComplete = block }
        fun onErrorDoFirst(block: (Throwable) -> Unit) { onErrorDoFirst = block }
        fun onErrorDoLast(block: (Throwable) -> Unit) { onErrorDoLast = block }

        fun build() = ObservableSubscriber(this)
    }

    /**
     * subscribeOn puts the upstream work on the IO scheduler. observeOn moves every callback below
     * it to the main thread.
     */
    fun subscribe(): Disposable {
        return originalObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                {
                    // onErrorFirst and onErrorLast bracket the routed handler and run for every
                    // error type.
                    onErrorFirst?.invoke(it)
                    when {
                        // IOException is checked first, then HttpException with code 401. When the
                        // matching handler is null, the error goes to onOtherErrors, so only one
                        // branch runs per error.
                        it is IOException && onIOError != null -> onIOError.invoke(it)
                        it is HttpException && it.code() == 401 && onUnauthorizedError != null -> onUnauthorizedError.invoke(
                            it
                        )
                        else -> {
                            onOtherErrors?.invoke(it)
                        }
                    }
                    onErrorLast?.invoke(it)
                },
                onComplete ?: {},
                onNext ?: {}
            )
    }
}
