/*
 * Error hook for the video fetch worker. It only stops that worker by its id and shows nothing to
 * the user.
 */
package ir.belvivia.inet.screens.play

internal class VideoPlayActivityVideoGetterErrorLambda(private val parent: VideoPlayActivitySubscribeVideoGetterWorkerCallback) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        parent.activity.stopWorker(parent.activity.videoGetterWorkerId)
    }
}
