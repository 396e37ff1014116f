/*
 * Drives the category screen with Robolectric: it opens CategorizedVideosActivity with a category
 * name extra, checks the title and the first page of the fragment's list, and clicks a row to see
 * which video goes to the player. It then scrolls to the end and checks that the next page
 * arrives.
 */
package ir.belvivia.inet.screens.category

import android.content.Intent
import io.belvivia.inet.model.Video
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.screens.play.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CategorizedVideosActivityTest : BrowseTestCase() {

    @Test
    fun listsTheCategorysVideosPageByPageAndPlaysAClickedOne() {
        // Twenty extra videos are seeded before the screen opens, so the category has more than
        // one page to show.
        reseed { addVideos(20, "ویدیوی") }
        // As a category of the categories page opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), CategorizedVideosActivity::class.java).putExtra("category_name", "ورزشی")
        val activity = Robolectric.buildActivity(CategorizedVideosActivity::class.java, intent).setup().get()
        idle(); frames()
        assertEquals("ورزشی", activity.title)
        val list = recycler(activity.supportFragmentManager.findFragmentByTag("categorized_videos_fragment")!!)
        assertEquals(20, items<Video>(list).size)
        assertEquals(listOf("v1", "v2"), items<Video>(list).take(2).map { it.id })

        // Adapter position 1 is the second row, so the intent started for VideoPlayActivity must
        // carry v2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, started.component!!.className)
        assertEquals("v2", (started.getSerializableExtra("video_object") as Video).id)

        // Worked numbers: 20 items arrive first, and scrolling to the end loads the next page, so
        // the total must reach exactly 22, all in the opened category.
        scrollToEnd(list)
        assertEquals(22, items<Video>(list).size)
        assertEquals(setOf("ورزشی"), items<Video>(list).map { it.categoryName }.toSet())
    }
}
