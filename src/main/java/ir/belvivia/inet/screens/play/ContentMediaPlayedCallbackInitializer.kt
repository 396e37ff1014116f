/*
 * Configures a worker callback so that completion and error both stop the activity's view-sender
 * worker, and only completion also marks the play event as sent.
 */
package ir.belvivia.inet.screens.play

import com.github.landetra.mushtudroid.workers.WorkerCallback

internal class ContentMediaPlayedCallbackInitializer(private val activity: VideoPlayActivity) : (WorkerCallback<Void>) -> Unit {
    override fun invoke(workerCallback: WorkerCallback<Void>) {
        with(workerCallback) {
            setOnComplete {
                activity.stopWorker(activity.videoViewSenderWorkerId)
                activity.playEventSent = true
            }
            onErrorDoFirst = {
                activity.stopWorker(activity.videoViewSenderWorkerId)
            }
        }
    }
}
