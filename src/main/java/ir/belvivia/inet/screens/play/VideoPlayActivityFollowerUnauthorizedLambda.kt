/*
 * Handles an unauthorized follow/unfollow response by asking the user to log in, with wording that
 * matches the attempted action.
 */
package ir.belvivia.inet.screens.play

import ir.belvivia.inet.R

internal class VideoPlayActivityFollowerUnauthorizedLambda(private val parent: VideoPlayActivityFollowerWorkerCallback) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        val video = parent.activity.video
        val channel = video?.channel
        // The unsubscribe wording is used only when the cached flag is exactly true. A null video,
        // a null channel or any other flag value gets the subscribe wording.
        val message = if (video != null && channel?.isSubscribed == true) {
            parent.activity.getString(R.string.txt_message_login_for_unsubscribe)
        } else {
            parent.activity.getString(R.string.txt_message_login_for_subscribe)
        }

        parent.activity.showLoginSnackedMessage(message)
    }
}
