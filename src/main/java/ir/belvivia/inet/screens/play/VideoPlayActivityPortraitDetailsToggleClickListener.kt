/*
 * Toggles the portrait details section when clicked, using the toggle button's tag to store the
 * current state. Each branch shows or hides the details layout, writes the opposite tag and swaps
 * the arrow icon to match.
 */
package ir.belvivia.inet.screens.play

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ir.belvivia.inet.R

internal class VideoPlayActivityPortraitDetailsToggleClickListener(private val activity: VideoPlayActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The button's tag holds the current expanded/collapsed state of the details section
        val view = activity.findViewById<ImageView>(R.id.btnVideoDetailsToggle)
        // Only the exact string "current_state_collpased" leads to expanding. Any other tag,
        // including null when no tag has been set, collapses instead. The tag strings written
        // below must keep this exact spelling, or the toggle stops alternating.
        if (view.tag == "current_state_collpased") {
            activity.findViewById<LinearLayout>(R.id.videoDetailsLayout)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.btnVideoDetailsToggle).tag = "current_state_expand"
            activity.findViewById<ImageView>(R.id.btnVideoDetailsToggle)?.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_expand_less_black_24dp))
        } else {
            activity.findViewById<LinearLayout>(R.id.videoDetailsLayout)?.visibility = View.GONE
            activity.findViewById<ImageView>(R.id.btnVideoDetailsToggle).tag = "current_state_collpased"
            activity.findViewById<ImageView>(R.id.btnVideoDetailsToggle)?.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_expand_more_black_24dp))
        }
    }
}
