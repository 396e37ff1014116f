/*
 * Click handler that opens the categorized-videos screen from the play activity, passing this
 * video's category name, converted with toString, as the "category_name" extra.
 */
package ir.belvivia.inet.screens.play

import android.content.Intent
import android.view.View
import io.belvivia.inet.model.Video
import ir.belvivia.inet.screens.category.CategorizedVideosActivity

internal class VideoPlayCategoryClickListener(private val activity: VideoPlayActivity, private val video: Video) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, CategorizedVideosActivity::class.java).apply {
            putExtra("category_name", video.categoryName.toString())
        })
    }
}
