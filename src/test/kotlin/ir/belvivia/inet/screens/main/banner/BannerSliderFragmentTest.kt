/*
 * Drives the home screen's banner slider with a TestScheduler standing in for RxJava's computation
 * scheduler, so the auto-advance timer moves only when the test advances it. A second banner with
 * its own link is seeded next to the seed banner. The test checks that the seed banner's image
 * loads, that each 5-second step moves to the next banner or wraps back to the first, and which
 * link each banner opens.
 */
package ir.belvivia.inet.screens.main.banner

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.main.MainActivity
import ir.belvivia.inet.screens.main.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class BannerSliderFragmentTest : BrowseTestCase() {

    @Test
    fun bannersAdvanceByThemselvesAndAClickOpensTheBannersLink() {
        reseed {
            // The added banner has an external navigateUrl, so a click on it must open that exact
            // Uri.
            getAsJsonArray("banners").add(JsonObject().apply {
                addProperty("bannerImage", "files/banner-2.png"); addProperty("navigateUrl", "http://www.example.com/offer")
            })
        }
        val ticks = TestScheduler()
        // This must be installed before MainActivity is built so the slider's timer uses the test
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(); frames()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val slider = home.childFragmentManager.findFragmentByTag("banners_fragment") as BannerSliderFragment
        val manager = slider.bannersRecyclerView.layoutManager as LinearLayoutManager
        assertEquals(2, manager.itemCount)
        assertEquals(0, manager.findFirstCompletelyVisibleItemPosition())
        // the seed banner's picture is fetched and shows
        val picture = manager.findViewByPosition(0)!!.findViewById<ImageView>(R.id.bannerImage)
        // The image is polled up to 300 times, sleeping 10 ms between tries, about 3 seconds,
        // because the picture is fetched off the main thread.
        repeat(300) { if (picture.drawable == null) { Thread.sleep(10); idle() } }
        assertNotNull(picture.drawable)

        // Five seconds of test time move the slider from banner 0 to banner 1.
        ticks.advanceTimeBy(5, TimeUnit.SECONDS); idle(); frames()
        assertEquals(1, manager.findFirstCompletelyVisibleItemPosition())
        manager.findViewByPosition(1)!!.performClick()
        assertEquals(Uri.parse("http://www.example.com/offer"), shadowOf(main).nextStartedActivity.data)

        // After the last banner the slider wraps around to the first
        ticks.advanceTimeBy(5, TimeUnit.SECONDS); idle(); frames()
        assertEquals(0, manager.findFirstCompletelyVisibleItemPosition())
        // The seed banner opens an ACTION_VIEW for the server's videos/v1 address.
        manager.findViewByPosition(0)!!.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(address + "videos/v1"), started.data)
    }
}
