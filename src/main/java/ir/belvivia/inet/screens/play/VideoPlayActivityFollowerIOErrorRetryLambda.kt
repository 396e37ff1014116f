/*
 * Retry action for the follow network error. It calls followOrUnfollowVideoOwner again, reaching
 * the activity through the IO-error handler's parent.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityFollowerIOErrorRetryLambda(private val parent: VideoPlayActivityFollowerIOErrorLambda) : Function0<Unit> {
    override fun invoke() {
        parent.parent.activity.followOrUnfollowVideoOwner()
    }
}
