/*
 * Runs when the video fetch completes. It stops the fetch worker, replaces any existing player
 * fragment with one built from the loaded video, and then binds the rest of the screen.
 */
package ir.belvivia.inet.screens.play

import ir.belvivia.inet.R

internal class VideoPlayActivityVideoGetterCompleteLambda(private val parent: VideoPlayActivitySubscribeVideoGetterWorkerCallback) : Function0<Unit> {
    override fun invoke() {
        parent.activity.stopWorker(parent.activity.videoGetterWorkerId)
        val fragment = parent.activity.supportFragmentManager.findFragmentByTag("player_fragment")
        fragment?.let {
            // The old fragment is removed synchronously first, so only one fragment carries the
            // "player_fragment" tag.
            parent.activity.supportFragmentManager.beginTransaction().remove(it)
                .commitNowAllowingStateLoss()
        }
        fragment.also {
            // The add runs even when no fragment existed, because the also block ignores null. It
            // needs activity.video and its videoUrl to be set, otherwise the !! throws.
            parent.activity.supportFragmentManager.beginTransaction().add(R.id.playerContainer, PlayerFragment.Factory.newInstance(parent.activity.video!!.videoUrl!!, parent.activity.video!!.id, PlayerFragment.PlayerMode.VIDEO), "player_fragment")
                .commitNowAllowingStateLoss()
        }
        parent.activity.bindData()
    }
}
