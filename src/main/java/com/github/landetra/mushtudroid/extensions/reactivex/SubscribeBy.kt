/*
 * Extensions that let Kotlin code subscribe to RxJava Observables and Completables with named
 * lambdas that have defaults, each wrapped in a Consumer or Action. Leaving onError out sends
 * errors to RxJavaPlugins.onError inside OnErrorNotImplementedException.
 */
package com.github.landetra.mushtudroid.extensions.reactivex

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

/**
 * An error without a handler goes to RxJavaPlugins, as a plain subscribe does.
 */
private val onErrorMissing: (Throwable) -> Unit = { RxJavaPlugins.onError(OnErrorNotImplementedException(it)) }

/**
 * Named arguments let a caller pass only onNext and keep the other defaults.
 */
fun <T> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorMissing,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {}
): Disposable = subscribe(Consumer { onNext(it) }, Consumer { onError(it) }, Action { onComplete() })

/**
 * Completable.subscribe takes the Action first, so the lambdas are passed in that order.
 */
fun Completable.subscribeBy(
    onError: (Throwable) -> Unit = onErrorMissing,
    onComplete: () -> Unit = {}
): Disposable = subscribe(Action { onComplete() }, Consumer { onError(it) })
