/*
 * Click listener for the portrait follow button. It starts a follow or unfollow through the
 * activity.
 */
package ir.belvivia.inet.screens.play

import android.view.View

internal class VideoPlayActivityPortraitFollowClickListener(private val activity: VideoPlayActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.followOrUnfollowVideoOwner()
    }
}
