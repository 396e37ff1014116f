/*
 * Uploads one FileChunk as a partial upload to url through the client and re-emits that same chunk
 * for each response, so the caller can derive progress from its bounds.
 */
package io.belvivia.inet.client

import io.belvivia.inet.model.FileChunk
import io.belvivia.inet.model.FileDetails
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.RequestBody

class PartialUploadFunction(private val client: InetClient, private val url: String, private val fileDetail: FileDetails) : Function<FileChunk, Observable<FileChunk>> {
    override fun apply(chunk: FileChunk): Observable<FileChunk> {
        // Bounds are inclusive, so chunk 0-499 of a 1000-byte file gives "bytes 0-499/1000".
        return client.partialUpload(url,
                                    RequestBody.create(MediaType.parse(fileDetail.mime), chunk.chunk),
                                    "attachment; filename=\"${fileDetail.name}\"",
                                    "bytes ${chunk.start}-${chunk.end}/${fileDetail.size}")
                .map { chunk }
    }
}
