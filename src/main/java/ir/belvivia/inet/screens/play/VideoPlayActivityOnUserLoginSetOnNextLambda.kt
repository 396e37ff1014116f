/*
 * Copies a fetched like status and subscription status into the video held by the parent callback.
 */
package ir.belvivia.inet.screens.play

import io.belvivia.inet.model.LikeStatus
import io.belvivia.inet.model.SubscriptionStatus

import kotlin.Pair

internal class VideoPlayActivityOnUserLoginSetOnNextLambda(private val parent: VideoPlayActivityOnUserLoginLetLambda) : Function1<Pair<LikeStatus, SubscriptionStatus>, Unit> {
    override fun invoke(pair: Pair<LikeStatus, SubscriptionStatus>) {
        parent.video.isLiked = pair.first.isLiked
        // If the video has no channel, the subscription status is dropped and only the like state
        // is kept.
        parent.video.channel?.isSubscribed = pair.second.isSubscribed
    }
}
