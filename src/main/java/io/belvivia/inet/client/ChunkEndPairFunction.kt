/*
 * Turns an uploaded chunk into (end + 1, total file size), the next byte to send and the total;
 * for example, end 499 of a 1000-byte file gives (500, 1000).
 */
package io.belvivia.inet.client

import io.belvivia.inet.model.FileChunk
import io.belvivia.inet.model.FileDetails
import io.reactivex.functions.Function

class ChunkEndPairFunction(private val fileDetail: FileDetails) : Function<FileChunk, Pair<Long, Long>> {
    override fun apply(chunk: FileChunk) =
            Pair<Long, Long>(chunk.end + 1L, fileDetail.size)

}
