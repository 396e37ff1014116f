/*
 * Error hook for the follow/unfollow worker, registered as onErrorDoFirst. It only stops that
 * worker by its id and shows nothing to the user.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityFollowerErrorLambda(private val parent: VideoPlayActivityFollowerWorkerCallback) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        parent.activity.stopWorker(parent.activity.followerWorkerId)
    }
}
