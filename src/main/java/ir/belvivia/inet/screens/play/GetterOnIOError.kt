/*
 * IO-error handler: shows a check-network snackbar whose retry button calls startGettingVideo,
 * which starts a new getter worker.
 */
package ir.belvivia.inet.screens.play

import ir.belvivia.inet.R

internal class GetterOnIOError(private val activity: VideoPlayActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.showCafebarSnackedMessage(activity.getString(R.string.txt_message_check_network), activity.getString(R.string.btn_retry)) {
            activity.startGettingVideo()
        }
    }
}
