/*
 * Installs the getter worker's handlers on a WorkerCallback: the next and complete handlers go in
 * through setters, while the IO-error and error-first handlers are assigned as properties, each
 * built around the same activity.
 */
package ir.belvivia.inet.screens.play

import com.github.landetra.mushtudroid.workers.WorkerCallback
import io.belvivia.inet.model.Video

/**
 * Sets up the [WorkerCallback] handlers of the video getter worker.
 */
internal class GetterWorkerCallback(private val activity: VideoPlayActivity) : (WorkerCallback<Video>) -> Unit {

    override fun invoke(callback: WorkerCallback<Video>) {
        callback.apply {
            setOnNext(GetterOnNext(activity))
            setOnComplete(GetterOnComplete(activity))
            onIOError = GetterOnIOError(activity)
            onErrorDoFirst = GetterOnErrorDoFirst(activity)
        }
    }
}
