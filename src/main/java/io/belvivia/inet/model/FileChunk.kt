/*
 * A byte slice with start and end; equals compares chunk by reference, not content.
 */
package io.belvivia.inet.model

data class FileChunk(val chunk: ByteArray,
                     val start: Long,
                     val end: Long)
