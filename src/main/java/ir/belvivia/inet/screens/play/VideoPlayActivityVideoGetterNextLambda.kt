/*
 * Stores each fetched video on the activity, so the completion handler can build the player and
 * bind data from it.
 */
package ir.belvivia.inet.screens.play

import io.belvivia.inet.model.Video

internal class VideoPlayActivityVideoGetterNextLambda(private val parent: VideoPlayActivitySubscribeVideoGetterWorkerCallback) : Function1<Video, Unit> {
    override fun invoke(video: Video) {
        parent.activity.video = video
    }
}
