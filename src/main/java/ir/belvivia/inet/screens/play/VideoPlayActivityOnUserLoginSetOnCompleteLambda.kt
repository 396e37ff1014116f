/*
 * On completion of the status fetch, it stops that worker. It then redraws the like and
 * subscription views from the values the next handler stored in the video.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityOnUserLoginSetOnCompleteLambda(private val parent: VideoPlayActivityOnUserLoginLetLambda) : Function0<Unit> {
    override fun invoke() {
        parent.activity.stopWorker(parent.activity.likeAndSubscriptionStatusGetterWorkerId)
        parent.activity.updateLikeAndSubscriptionViews()
    }
}
