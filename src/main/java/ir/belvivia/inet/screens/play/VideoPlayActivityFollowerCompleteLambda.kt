/*
 * Runs when the follow/unfollow worker completes. It stops that worker, inverts the channel's
 * cached subscription flag if the video has a channel, and then redraws the follow button so the
 * button shows the flipped state.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityFollowerCompleteLambda(private val parent: VideoPlayActivityFollowerWorkerCallback) : Function0<Unit> {
    override fun invoke() {
        parent.activity.stopWorker(parent.activity.followerWorkerId)
        // Flip the locally cached subscription state after a successful follow/unfollow
        parent.activity.video?.channel?.let {
            it.isSubscribed = parent.activity.video?.channel?.isSubscribed?.not() ?: false
        }
        parent.activity.updateFollowButton()
    }
}
