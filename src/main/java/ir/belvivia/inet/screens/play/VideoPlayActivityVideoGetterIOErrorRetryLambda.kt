/*
 * Retry action for the video fetch network error. It restarts the fetch through startGettingVideo
 * on the activity.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityVideoGetterIOErrorRetryLambda(private val parent: VideoPlayActivityVideoGetterIOErrorLambda) : Function0<Unit> {
    override fun invoke() {
        parent.parent.activity.startGettingVideo()
    }
}
