/*
 * Status of an upload, each with a fixed integer code from 0 to 4.
 */
package ir.belvivia.inet.service.upload

enum class UploadStatus(val value: Int) {
    UNKNOWN(0),
    PENDING(1),
    UPLOADING(2),
    PAUSED(3),
    ERROR(4);
    
    companion object
}
