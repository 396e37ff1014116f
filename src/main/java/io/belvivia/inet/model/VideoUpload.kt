/*
 * Tracks one video upload on the device. @Expose marks the fields meant for JSON. When Gson
 * requires @Expose, channelName, localPath, status, uploadUrl, metaKeywords and inputTags are left
 * out. All of them still take part in Java serialization.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

import java.io.Serializable

class VideoUpload : Serializable {
    enum class Status(private val value: Int) {
        PENDING(0),
        UPLOADING(1),
        PAUSED(2),
        COMPLETED(3),
        UNKNOWN(10);

        companion object
    }

    @Expose
    var uploadId: String = ""

    @Expose
    var channelId: String? = null

    var channelName: String? = null

    var localPath: String? = null

    @Expose
    var title: String = ""

    @Expose
    var description: String = ""

    @Expose
    var categoryId: String = ""

    /**
     * Starts as PENDING and has no accessor in this class.
     */
    private var status: Status = Status.PENDING

    var uploadUrl: String = ""

    var metaKeywords: String = ""

    var inputTags: String = ""
}
