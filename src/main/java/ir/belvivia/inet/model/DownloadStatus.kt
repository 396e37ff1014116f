/*
 * Lists download lifecycle states, each carrying a fixed integer code.
 */
package ir.belvivia.inet.model

enum class DownloadStatus(private val value: Int) {
    UNKNOWN(0),
    PENDING(1),
    PROGRESS(2),
    PAUSED(3),
    ERROR(4),
    COMPLETED(5);

    companion object
}
