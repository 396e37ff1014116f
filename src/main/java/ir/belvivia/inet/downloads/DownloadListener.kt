/*
 * Declares the callbacks that DownloadManager fans out to each subscriber: download state changes
 * keyed by task id, service connection changes, and newly persisted tasks.
 */
package ir.belvivia.inet.downloads

import ir.belvivia.inet.model.PersistableDownloadTask

interface DownloadListener {

    fun onServiceConnectionChanged(connected: Boolean)
    fun onDownloadProgress(id: Int, soFar: Int, total: Int)
    fun onDownloadError(id: Int, throwable: Throwable)
    fun onDownloadCompleted(id: Int)
    fun onDownloadPending(id: Int, soFarBytes: Int, totalBytes: Int)
    fun onDownloadPaused(id: Int)
    fun onDownloadCanceled(id: Int)
    fun onDownloadAdded(task: PersistableDownloadTask)
}
