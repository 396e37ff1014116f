/*
 * Handles a network failure while fetching the video. It shows a check-network message with a
 * retry button that starts the video fetch again.
 */
package ir.belvivia.inet.screens.play

import ir.belvivia.inet.R

internal class VideoPlayActivityVideoGetterIOErrorLambda(val parent: VideoPlayActivitySubscribeVideoGetterWorkerCallback) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        parent.activity.showCafebarSnackedMessage(parent.activity.getString(R.string.txt_message_check_network), parent.activity.getString(R.string.btn_retry), VideoPlayActivityVideoGetterIOErrorRetryLambda(this))
    }
}
