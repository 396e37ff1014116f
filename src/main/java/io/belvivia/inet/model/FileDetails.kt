/*
 * An open stream with name, size and MIME type; copies share the same stream.
 */
package io.belvivia.inet.model

import java.io.InputStream

data class FileDetails(val stream: InputStream,
                       val name: String,
                       val size: Long,
                       val mime: String)
