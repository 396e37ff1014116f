/*
 * Tests the search screen that opens from MainActivity's toolbar. launch opens the search view
 * through the toolbar's search action, and submit types into its text field and fires the
 * keyboard's search action. The results fragment is then looked up by its tag. The tests cover
 * results and their next pages, opening a result, blank and empty queries, closing with back, and
 * asking again for a page that failed.
 */
package ir.belvivia.inet.screens.main.search

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.main.MainActivity
import ir.belvivia.inet.screens.play.VideoPlayActivity
import com.miguelcatalan.materialsearchview.MaterialSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchFragmentTest : BrowseTestCase() {

    /**
     * The search view is opened right after launch, so every test starts with it open; submit
     * asserts this.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        idle()
        it.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
    }

    /** Types [query] into the open search view and submits it from the keyboard. */
    private fun submit(main: MainActivity, query: String) {
        val searchView = main.findViewById<MaterialSearchView>(R.id.search_view)
        assertTrue(searchView.isSearchOpen)
        // The text field is reached by its position inside the search view's layout (second child
        // of the first child), so a change to that layout breaks this lookup.
        val text = ((searchView.getChildAt(0) as ViewGroup).getChildAt(1) as EditText)
        text.setText(query)
        // Sending the search editor action submits the query the way the keyboard's search key
        // does.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle(); frames()
    }

    private fun search(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("search_fragment")

    @Test
    fun findsVideosAndChannelsLoadsTheirNextPagesAndOpensThem() {
        // 10 videos and 9 channels are added so that both lists fill a first page and need a
        // second.
        reseed { addVideos(10, "ویدیوی"); addChannels(9, "کانال ویژه", official = false) }
        val main = launch()
        // A one-letter query that the added videos and channels match.
        submit(main, "ی")
        val view = search(main)!!.view!!
        val videos = view.findViewById<RecyclerView>(R.id.videoSearchRecycler)
        val channels = view.findViewById<RecyclerView>(R.id.channelSearchRecycler)
        assertEquals(listOf("v1", "v2", "v3"), items<Video>(videos).take(3).map { it.id })
        assertEquals(10, items<Video>(videos).size)
        assertEquals(listOf("c1", "c2"), items<Channel>(channels).take(2).map { it.id })
        assertEquals(10, items<Channel>(channels).size)
        // The main pager is hidden while search results are shown.
        assertEquals(View.GONE, main.findViewById<View>(R.id.viewPager).visibility)

        // Row 2 is the third video, so v3 must be the one opened.
        itemView(videos, 2).performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, video.component!!.className)
        assertEquals("v3", (video.getSerializableExtra("video_object") as Video).id)
        itemView(channels, 1).performClick()
        val channel = shadowOf(main).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, channel.component!!.className)
        // A channel is passed on by its id as a string extra, while a video is passed as a
        // serialized Video object.
        assertEquals("c2", channel.getStringExtra("channel_id"))

        scrollToEnd(videos)
        scrollToEnd(channels)
        // 13 is the first page of 10 plus 3 more videos, and 11 is 10 plus one more channel,
        // loaded by scrolling each list to its end.
        assertEquals(13, items<Video>(videos).size)
        assertEquals(11, items<Channel>(channels).size)
    }

    @Test
    fun aBlankQueryIsNotSubmittedAnEmptyResultSaysSoAndClosingRestoresThePages() {
        val main = launch()
        // A query of only spaces is treated as blank: no results fragment is created and the pager
        // stays visible.
        submit(main, "   ")
        assertNull(search(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewPager).visibility)

        submit(main, "هیچ‌چیز")
        val view = search(main)!!.view!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.txtEmptyMessage).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.videoSearchRecycler).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.channelsContainer).visibility)
        // The bottom navigation is hidden while results are shown, and back must bring it back.
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomNav).visibility)

        main.onBackPressed()
        idle()
        assertNull(search(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewPager).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomNav).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragmentContainer).visibility)
    }

    @Test
    fun aNextPageOfVideosThatFailedIsAskedForAgain() {
        reseed { addVideos(10, "ویدیوی") }
        var offline = true
        // Only the second page of video results fails, so the first page loads as usual.
        front { offline && it.path.startsWith("/search/result/video") && it.path.contains("page=2") }
        val main = launch()
        submit(main, "ی")
        val videos = search(main)!!.view!!.findViewById<RecyclerView>(R.id.videoSearchRecycler)
        scrollToEnd(videos)
        // The failed page adds nothing and the first 10 rows stay.
        assertEquals(10, items<Video>(videos).size)

        offline = false
        itemView(videos, 0)
        scrollToEnd(videos)
        // Reaching 13 after a second scroll proves the failed page was not marked as loaded and
        // was requested again.
        assertEquals(13, items<Video>(videos).size)
    }
}
