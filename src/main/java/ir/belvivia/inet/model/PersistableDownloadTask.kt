/*
 * A Serializable record of one download: remote identity, file paths, owner and channel details,
 * status and byte progress.
 */
package ir.belvivia.inet.model

import java.io.Serializable

class PersistableDownloadTask : Serializable {
    var id: Int = 0
    var remoteId: String = ""
    var title: String = ""
    var downloadUrl: String = ""
    var path: String = ""
    var ownerName: String = ""
    var ownerId: String = ""
    var channelId: String? = null
    var channelName: String? = null
    var description: String = ""
    var status: DownloadStatus = DownloadStatus.UNKNOWN
    var thumbnail: String? = null
    /**
     * soFar and total are byte counts; both start at 0, so progress is unknown until total is set.
     */
    var soFar: Long = 0
    var total: Long = 0

    companion object
}
