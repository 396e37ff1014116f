/*
 * Binder handed to clients bound to an UploadService, so they can reach the running service
 * directly. Each method forwards to that service, so the upload tasks, listener registrations,
 * pauses and cancels all act on the service's own state.
 */
package ir.belvivia.inet.service.upload

import android.os.Binder

import ir.belvivia.inet.model.PersistableUploadTask

class Uploader(val service: UploadService): Binder() {

    fun startUpload(task: PersistableUploadTask) {
        service.requestUpload(task)
    }

    fun getUploadTasks(): Map<String, PersistableUploadTask> = service.uploadTasks

    /**
     * The listener goes into the service's own collection and stays there until removeListener is
     * called with it.
     */
    fun addListener(listener: UploadListener) {
        service.listeners.add(listener)
    }

    fun removeListener(listener: UploadListener) {
        service.listeners.remove(listener)
    }

    fun pauseUploadTask(uploadId: String) {
        service.pauseUpload(uploadId)
    }

    fun cancelUploadTask(uploadId: String) {
        service.cancelUpload(uploadId)
    }

}
