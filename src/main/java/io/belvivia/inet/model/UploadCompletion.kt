/*
 * Upload id and shard id, private and reachable only through serialization.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

data class UploadCompletion(
    @Expose private val uploadId: String,
    @Expose private val shardId: Int)
