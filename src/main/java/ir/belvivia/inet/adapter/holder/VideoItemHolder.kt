/*
 * View holder for a small video row, with a factory that inflates it and sizes its poster from the
 * screen width. The factory sets posterWidth and posterHeight only when the parent's context is an
 * Activity, and otherwise both stay null, so binding code must handle missing sizes. The avatar
 * fallback callbacks use context, and the progress-hiding callback uses progress.
 */
package ir.belvivia.inet.adapter.holder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import ir.belvivia.inet.R

class VideoItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    val poster = view?.findViewById<ImageView>(R.id.imgVideoPoster)
    val title = view?.findViewById<TextView>(R.id.txtVideoTitle)
    val progress = view?.findViewById<ProgressBar>(R.id.progressBar)
    val txtViewCount = view?.findViewById<TextView>(R.id.txtViewCount)
    val imgVideoOwnerAvatar = view?.findViewById<ImageView>(R.id.imgVideoOwnerAvatar)
    val txtVideoPublishDate = view?.findViewById<TextView>(R.id.txtVideoPublishDate)
    val txtVideoOwnerName = view?.findViewById<TextView>(R.id.txtVideoOwnerName)
    val btnPopupMenu = view?.findViewById<ImageView>(R.id.btnPopupMenu)
    val txtDuration = view?.findViewById<TextView>(R.id.txtVideoDuration)
    val imgOfficialChannelIndicator = view?.findViewById<View>(R.id.imgOfficialIndicator)
    val imgPlayIcon = view?.findViewById<ImageView>(R.id.imgPlayIcon)

    var posterWidth: Int? = null
    var posterHeight: Int? = null

    val context = view?.context

    companion object Factory {
        /**
         * Delegates to createSmallHolder, the only layout this factory builds.
         */
        fun creator(parent: ViewGroup): VideoItemHolder = createSmallHolder(parent)

        fun createSmallHolder(parent: ViewGroup): VideoItemHolder {
            val holder = VideoItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_video_item_small, parent, false))

            val context = parent.context
            if (context is Activity) {
                val displayMetrics = DisplayMetrics()
                context.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Half the screen width; for example 1080 px gives 540, and the 16:9 height is 540
                // * 9 / 16 = 303 after integer division.
                holder.posterWidth = displayMetrics.widthPixels / 2
                // The !! cannot fail, because posterWidth was set on the line above.
                holder.posterHeight = holder.posterWidth!! * 9 / 16
            }

            return holder
        }
    }

}
