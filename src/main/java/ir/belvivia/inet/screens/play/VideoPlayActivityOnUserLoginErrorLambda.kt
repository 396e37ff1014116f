/*
 * Error hook for the like-and-subscription status fetch that follows login. It only stops that
 * worker by its id, and the views are left as they were.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityOnUserLoginErrorLambda(private val parent: VideoPlayActivityOnUserLoginLetLambda) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        parent.activity.stopWorker(parent.activity.likeAndSubscriptionStatusGetterWorkerId)
    }
}
