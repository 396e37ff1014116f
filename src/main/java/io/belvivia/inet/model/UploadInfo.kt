/*
 * Upload target details: a URL, the upload id from the uploadId key, and a shard number that
 * defaults to 0.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadInfo : DataModel() {
    @Expose @SerializedName("url")
    var url: String? = null

    @Expose @SerializedName("uploadId")
    var id: String = ""

    @Expose
    var shardId: Int = 0
}
