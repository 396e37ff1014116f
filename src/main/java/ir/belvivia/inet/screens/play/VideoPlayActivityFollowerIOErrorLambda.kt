/*
 * Handles a network failure of the follow/unfollow request. It shows a network-problem message
 * with a retry button, and the button's action repeats the follow or unfollow.
 */
package ir.belvivia.inet.screens.play

import ir.belvivia.inet.R

internal class VideoPlayActivityFollowerIOErrorLambda(val parent: VideoPlayActivityFollowerWorkerCallback) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        parent.activity.showCafebarSnackedMessage(parent.activity.getString(R.string.txt_message_network_problem), parent.activity.getString(R.string.btn_retry), VideoPlayActivityFollowerIOErrorRetryLambda(this))
    }
}
