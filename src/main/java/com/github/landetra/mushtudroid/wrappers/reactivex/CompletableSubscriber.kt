/*
 * Wraps a Completable so that it is subscribed on the IO scheduler, its callbacks run on the
 * Android main thread, and each error goes to a handler chosen by its type. Fill a Builder, call
 * build(), then call subscribe() and keep the returned Disposable.
 */
package com.github.landetra.mushtudroid.wrappers.reactivex

import com.github.landetra.mushtudroid.extensions.reactivex.subscribeBy
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException

class CompletableSubscriber private constructor(
    private val originalCompletable: Completable,
    private val onError: ((Throwable) -> Unit)? = null,
    private val onComplete: (() -> Unit)? = null,
    private val onIOError: ((Throwable) -> Unit)? = null,
    private val onUnauthorizedError: ((Throwable) -> Unit)? = null,
    private val onErrorFirst: ((Throwable) -> Unit)? = null,
    private val onErrorLast: ((Throwable) -> Unit)? = null
) {
    companion object {}

    /**
     * Copies every handler out of the builder once, so changing the builder afterwards does not
     * affect an instance already built.
     */
    constructor(builder: Builder) : this(
        builder.originalCompletable,
        builder.onError,
        builder.onComplete,
        builder.onIOError,
        builder.onUnauthorizedError,
        builder.onErrorDoFirst,
        builder.onErrorDoLast
    )

    /**
     * onError and onComplete start as empty lambdas. The specialized handlers start as null, which
     * sends their cases to onError.
     */
    class Builder(internal val originalCompletable: Completable) {
        var onError: ((Throwable) -> Unit)? = {}
        var onComplete: (() -> Unit)? = {}
        var onIOError: ((Throwable) -> Unit)? = null
        var onUnauthorizedError: ((Throwable) -> Unit)? = null
        var onErrorDoFirst: ((Throwable) -> Unit)? = null
        var onErrorDoLast: ((Throwable) -> Unit)? = null

        fun build() = CompletableSubscriber(this)
    }

    fun subscribe(): Disposable {
        return originalCompletable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                {
                    // Runs for every error, before the routed handler.
                    onErrorFirst?.invoke(it)
                    when {
                        // IOException is tested before the 401 check. If the matching handler is
                        // null, the error falls to onError, e.g. a 401 HttpException with no
                        // onUnauthorizedError.
                        it is IOException && onIOError != null -> onIOError.invoke(it)
                        it is HttpException && it.code() == 401 && onUnauthorizedError != null -> onUnauthorizedError.invoke(
                            it
                        )
                        else -> onError?.invoke(it)
                    }
                    // Runs for every error, after whichever branch was taken.
                    onErrorLast?.invoke(it)
                },
                onComplete ?: { }
            )
    }
}
