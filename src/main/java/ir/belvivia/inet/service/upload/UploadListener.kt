/*
 * Callbacks UploadService sends per upload id for new, progressing, paused, canceled, completed
 * and failed uploads.
 */
package ir.belvivia.inet.service.upload

import ir.belvivia.inet.model.PersistableUploadTask

interface UploadListener {
    fun onComplete(uploadId: String)
    fun onError(throwable: Throwable, uploadId: String)
    fun onPaused(uploadId: String)
    fun onCanceled(uploadId: String)
    fun onProgress(uploadId: String, soFar: Long, totalSize: Long)
    fun onNewUpload(task: PersistableUploadTask)
}
