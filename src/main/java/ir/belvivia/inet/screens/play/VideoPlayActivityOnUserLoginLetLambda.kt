/*
 * Wires the callback for the worker that fetches the user's like and subscription status after
 * login. Each emitted pair is written into the given video. Completion stops the worker and
 * refreshes the views, and the first error hook stops the worker. The video and activity are held
 * here so the child handlers can reach them.
 */
package ir.belvivia.inet.screens.play

import com.github.landetra.mushtudroid.workers.WorkerCallback
import io.belvivia.inet.model.LikeStatus
import io.belvivia.inet.model.SubscriptionStatus
import io.belvivia.inet.model.Video

internal class VideoPlayActivityOnUserLoginLetLambda(val video: Video, val activity: VideoPlayActivity) : Function1<WorkerCallback<Pair<LikeStatus, SubscriptionStatus>>, Unit> {
    override fun invoke(callback: WorkerCallback<Pair<LikeStatus, SubscriptionStatus>>) {
        callback.setOnNext(VideoPlayActivityOnUserLoginSetOnNextLambda(this))
        callback.setOnComplete(VideoPlayActivityOnUserLoginSetOnCompleteLambda(this))
        callback.onErrorDoFirst = VideoPlayActivityOnUserLoginErrorLambda(this)
    }
}
