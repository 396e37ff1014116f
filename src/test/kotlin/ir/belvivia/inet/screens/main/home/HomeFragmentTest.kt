/*
 * Tests the home page of MainActivity under Robolectric against the test server. Each test
 * launches the activity, finds its single HomeFragment and reads the video lists held by that
 * fragment's tagged child fragments. The tests cover the first feed, loading the next page of new
 * videos on scroll, pull-to-refresh after the server's data changed, and how a failed first load
 * or a failed refresh is shown. Failures are made with the front predicate, which reads a local
 * flag, so the test chooses which requests fail and when.
 */
package ir.belvivia.inet.screens.main.home

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import io.belvivia.inet.model.Video
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.main.MainActivity
import ir.belvivia.inet.screens.main.banner.BannerSliderFragment
import ir.belvivia.inet.screens.play.VideoPlayActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeFragmentTest : BrowseTestCase() {

    /**
     * Waits on idle and frames after setup so the feed's requests and the layout they trigger have
     * finished before any assertion.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(); frames() }
    /**
     * single() fails the test if the activity holds no HomeFragment or more than one.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    /**
     * The !! makes a missing child fragment fail here, at the tag that was expected.
     */
    private fun child(home: HomeFragment, tag: String): Fragment = home.childFragmentManager.findFragmentByTag(tag)!!
    private fun videos(home: HomeFragment, tag: String) = items<Video>(recycler(child(home, tag)))

    @Test
    fun showsRecommendedBannersAndNewVideosAndPlaysAClickedOne() {
        val main = launch()
        val home = home(main)

        // The titles are compared in order, so this also checks that the recommended list keeps
        // the server's order.
        assertEquals(listOf("گل‌های هفته", "تمرین صبحگاهی", "آموزش گیتار"), videos(home, "recommended_videos_fragment").map { it.title })
        assertEquals(listOf("v1", "v2", "v3"), videos(home, "new_videos_fragment").map { it.id })
        assertEquals(1, (child(home, "banners_fragment") as BannerSliderFragment).bannerList.size)
        assertEquals(View.VISIBLE, home.view!!.findViewById<View>(R.id.nestedScrollView).visibility)

        // Position 1 is the second row, so the started activity must carry the second video, v2.
        recycler(child(home, "new_videos_fragment")).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, started.component!!.className)
        assertEquals("v2", (started.getSerializableExtra("video_object") as Video).id)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOfNewVideos() {
        // The seed keeps v1 to v3 at the front (checked below), and the 41 added videos run past
        // the first page.
        reseed { addVideos(41, "ویدیوی") }
        val home = home(launch())
        // Only the first page of 40 is shown before any scroll.
        assertEquals(40, videos(home, "new_videos_fragment").size)

        scrollToBottom(home.view!!.findViewById(R.id.nestedScrollView))
        val all = videos(home, "new_videos_fragment")
        // 44 is the first 40 plus the 4 rows of the next page; the first three ids staying the
        // same shows the page was appended rather than replacing the list.
        assertEquals(44, all.size)
        assertEquals(listOf("v1", "v2", "v3"), all.take(3).map { it.id })
        assertEquals("ویدیوی 40", all.last().title)
    }

    /** Pulls the feed down as a user does, till the refresh it starts has ended. */
    private fun pullToRefresh(home: HomeFragment): SwipeRefreshLayout {
        val refresh = home.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Setting isRefreshing from code shows the spinner but does not call the refresh listener,
        // so the listener is read from the layout's private mListener field by reflection and
        // called by hand.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle(); frames()
        return refresh
    }

    @Test
    fun pullingToRefreshLoadsTheFeedAgain() {
        val home = home(launch())
        // The view count before refresh gives a baseline; the view event posted straight to the
        // server raises it to 121 only on the server side.
        assertEquals(120L, videos(home, "recommended_videos_fragment")[0].viewsCount)
        OkHttpClient().newCall(Request.Builder().url(server.viewEventUrl)
                .post(FormBody.Builder().add("id", "v1").add("fingerprint", "f").build()).build()).execute().close()

        val refresh = pullToRefresh(home)

        // 121 can only come from a fresh request, so this proves the refresh reloaded the feed
        // instead of keeping cached data.
        assertEquals(121L, videos(home, "recommended_videos_fragment")[0].viewsCount)
        assertEquals(3, videos(home, "new_videos_fragment").size)
        // Still three children after a refresh means the refresh replaced the child fragments
        // rather than adding more.
        assertEquals(3, home.childFragmentManager.fragments.size)
        assertEquals(false, refresh.isRefreshing)
    }

    @Test
    fun aFailedRefreshKeepsTheFeedAndStopsTheSpinner() {
        var offline = false
        front { offline && it.path.startsWith("/videos") }
        val home = home(launch())
        // Going offline only after launch lets the first load succeed, so only the refresh fails.
        offline = true
        val refresh = pullToRefresh(home)

        assertEquals(listOf("v1", "v2", "v3"), videos(home, "new_videos_fragment").map { it.id })
        assertEquals(3, home.childFragmentManager.fragments.size)
        assertEquals(false, refresh.isRefreshing)
    }

    @Test
    fun aFailedLoadShowsASnackbarWhoseRetryLoadsTheFeed() {
        var offline = true
        // The videos are out of reach at first; the other pages load as usual
        front { offline && it.path.startsWith("/videos") }
        val main = launch()
        val home = home(main)
        assertEquals(View.GONE, home.view!!.findViewById<View>(R.id.mainProgressLayout).visibility)
        assertEquals(main.getString(R.string.txt_message_check_network), snackbarText(main))
        // With the videos unreachable, no new-videos child is added at all.
        assertEquals(null, home.childFragmentManager.findFragmentByTag("new_videos_fragment"))

        offline = false
        // The Snackbar's retry action runs with the flag already cleared, so the reload it starts
        // succeeds.
        snackbarAction(main).performClick()
        idle(); frames()
        assertEquals(listOf("v1", "v2", "v3"), videos(home, "new_videos_fragment").map { it.id })
        assertEquals(View.VISIBLE, home.view!!.findViewById<View>(R.id.nestedScrollView).visibility)
    }
}
