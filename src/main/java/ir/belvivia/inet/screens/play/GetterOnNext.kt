/*
 * Next handler that stores the fetched video in the activity's video field.
 */
package ir.belvivia.inet.screens.play

import io.belvivia.inet.model.Video

internal class GetterOnNext(private val activity: VideoPlayActivity) : (Video) -> Unit {
    override fun invoke(video: Video) {
        activity.video = video
    }
}
