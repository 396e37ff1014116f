/*
 * Picks the chunk emitter for this stream: the plain reader when skip is zero, otherwise the
 * reader that skips first.
 */
package io.belvivia.inet.utils

import io.belvivia.inet.model.FileChunk
import io.reactivex.Observable
import java.io.InputStream

fun InputStream.readFileObservable(skip: Long): Observable<FileChunk> {
    return if (skip == 0L)
        Observable.create(ReadFileObservable<FileChunk>(this))
    else
        Observable.create(ReadFileAfterSkipObservable<FileChunk>(this, skip))
}
