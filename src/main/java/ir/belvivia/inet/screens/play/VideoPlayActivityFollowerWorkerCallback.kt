/*
 * Wires the follow/unfollow worker's callback. On completion the cached subscription is flipped
 * and the button redrawn. On error, the first hook stops the worker, unauthorized errors ask for
 * login, network errors offer retry, and other errors use the activity's toastUnknownError. Each
 * handler receives this instance so it can reach the activity.
 */
package ir.belvivia.inet.screens.play

import com.github.landetra.mushtudroid.workers.WorkerCallback

internal class VideoPlayActivityFollowerWorkerCallback(val activity: VideoPlayActivity) : Function1<WorkerCallback<Void>, Unit> {
    override fun invoke(callback: WorkerCallback<Void>) {
        callback.setOnComplete(VideoPlayActivityFollowerCompleteLambda(this))
        callback.onErrorDoFirst = VideoPlayActivityFollowerErrorLambda(this)
        callback.onUnauthorizedError = VideoPlayActivityFollowerUnauthorizedLambda(this)
        callback.onOtherErrors = activity.toastUnknownError
        callback.onIOError = VideoPlayActivityFollowerIOErrorLambda(this)
    }
}
