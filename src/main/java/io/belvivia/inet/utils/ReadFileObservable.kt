/*
 * Emits a stream from offset 0 as FileChunk values of up to 50000 bytes, then completes;
 * exceptions go to onError.
 */
package io.belvivia.inet.utils

import io.belvivia.inet.model.FileChunk
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.InputStream

class ReadFileObservable<T>(private val stream: InputStream) : ObservableOnSubscribe<FileChunk> {

    private val chunkSize = 50_000

    override fun subscribe(emitter: ObservableEmitter<FileChunk>) {
        try {

            val chunk = ByteArray(chunkSize)
            var chunkLen = stream.read(chunk)
            var start: Long = 0
            // The end offset is inclusive: reads of 50000 then 30000 bytes give 0..49999 and
            // 50000..79999. An empty stream emits nothing but onComplete.
            var end: Long = (chunkLen - 1).toLong()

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
