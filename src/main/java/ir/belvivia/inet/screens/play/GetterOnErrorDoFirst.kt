/*
 * Error handler that stops the activity's video getter worker by its id.
 */
package ir.belvivia.inet.screens.play

internal class GetterOnErrorDoFirst(private val activity: VideoPlayActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.stopWorker(activity.videoGetterWorkerId)
    }
}
