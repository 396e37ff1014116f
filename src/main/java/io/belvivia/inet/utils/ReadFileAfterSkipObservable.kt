/*
 * Skips ahead in a stream, then emits the rest as FileChunk values of up to 50000 bytes, each with
 * the inclusive byte offsets it covers, and completes at end of stream. Any exception from skip or
 * read goes to onError instead of being thrown.
 */
package io.belvivia.inet.utils

import io.belvivia.inet.model.FileChunk
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.InputStream

class ReadFileAfterSkipObservable<T>(private val stream: InputStream, private val skip: Long) : ObservableOnSubscribe<FileChunk> {

    private val chunkSize = 50_000

    override fun subscribe(emitter: ObservableEmitter<FileChunk>) {
        try {

            val chunk = ByteArray(chunkSize)
            // skip() may skip fewer bytes than asked, so start is the count it did skip.
            val skipped = stream.skip(skip)
            var chunkLen = stream.read(chunk)
            var start: Long = skipped
            // Offsets are inclusive. Skipping 100 and reading 50000 bytes gives start 100 and end
            // 50099, and the next chunk starts at 50100.
            var end: Long = start + chunkLen - 1

            while (chunkLen != -1) {

                // copy needed
                emitter.onNext(FileChunk(chunk.copyOfRange(0, chunkLen), start, end))

                start = end + 1
                chunkLen = stream.read(chunk)
                end += chunkLen
            }

            emitter.onComplete()

        } catch (ex: Exception) {
            emitter.onError(ex)
        }
    }

}
