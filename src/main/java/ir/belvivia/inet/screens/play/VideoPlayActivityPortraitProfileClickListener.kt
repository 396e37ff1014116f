/*
 * Click listener for the portrait profile view. It opens the video owner's profile through the
 * activity.
 */
package ir.belvivia.inet.screens.play

import android.view.View

internal class VideoPlayActivityPortraitProfileClickListener(private val activity: VideoPlayActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.viewVideoOwnerProfile()
    }
}
