/*
 * Holds one upload's state and maps it to ContentValues keyed by column names for database writes.
 */
package ir.belvivia.inet.model

import android.content.ContentValues

import ir.belvivia.inet.service.upload.UploadStatus

class PersistableUploadTask {
    var id: Int = 0
    var title: String? = null
    var url: String = ""
    var path: String = ""
    var channel: String? = null
    var description: String = ""
    var thumbnail: String? = null
    var status: UploadStatus = UploadStatus.UNKNOWN
    var totalSize: Long = 0
    var soFar: Long = 0
    var uploadId: String = ""
    var uploadStartIndex: Long = 0

    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        // A zero or negative id leaves the "id" key out, so the values carry no id in that case.
        if (id > 0) cv.put("id", id)
        cv.put("upload_id", uploadId)
        cv.put("title", title)
        // The url field is written under the "downloadUrl" key and channel under "channelName".
        cv.put("downloadUrl", url)
        cv.put("path", path)
        cv.put("channelName", channel)
        cv.put("total_size", totalSize)
        cv.put("description", description)
        cv.put("thumbnail", thumbnail)
        cv.put("total_size", totalSize)
        // Status is stored as its integer value, not as its enum name.
        cv.put("status", status.value)
        cv.put("upload_start_index", uploadStartIndex)
        return cv
    }

    companion object UploadColumns
}
