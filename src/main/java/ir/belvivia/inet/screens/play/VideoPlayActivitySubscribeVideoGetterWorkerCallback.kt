/*
 * Passed to ObservableWorker.createCallback by VideoPlayActivity.startGettingVideo. invoke sets
 * the next, complete, error-first and IO-error handlers, each given this object; no other-errors
 * handler is set here.
 */
package ir.belvivia.inet.screens.play

import com.github.landetra.mushtudroid.workers.WorkerCallback

import io.belvivia.inet.model.Video

/**
 * Sets up the [WorkerCallback] handlers of the video getter worker.
 */
internal class VideoPlayActivitySubscribeVideoGetterWorkerCallback(val activity: VideoPlayActivity) : (WorkerCallback<Video>) -> Unit {
    override fun invoke(callback: WorkerCallback<Video>) {
        callback.onNext = VideoPlayActivityVideoGetterNextLambda(this)
        callback.onComplete = VideoPlayActivityVideoGetterCompleteLambda(this)
        callback.onErrorDoFirst = VideoPlayActivityVideoGetterErrorLambda(this)
        callback.onIOError = VideoPlayActivityVideoGetterIOErrorLambda(this)
    }
}
