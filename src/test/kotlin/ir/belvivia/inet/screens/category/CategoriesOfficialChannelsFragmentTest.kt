/*
 * Opens the categories page from MainActivity and checks its category list and official channel
 * list. It also checks that scrolling the NestedScrollView to its end loads the next page of
 * official channels, and which activity each click starts. The second test uses front to drop the
 * next-page request once and then checks that a second scroll asks for it again.
 */
package ir.belvivia.inet.screens.category

import android.support.v7.widget.RecyclerView
import android.view.View
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.VideoCategory
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CategoriesOfficialChannelsFragmentTest : BrowseTestCase() {

    /**
     * single() fails unless exactly one categories fragment is attached after the menu click.
     */
    private fun openCategoriesPage(main: MainActivity): CategoriesOfficialChannelsFragment {
        main.findViewById<View>(R.id.categoriesMenuHolder).performClick()
        idle(); frames()
        return main.supportFragmentManager.fragments.filterIsInstance<CategoriesOfficialChannelsFragment>().single()
    }

    @Test
    fun showsCategoriesAndOfficialChannelsLoadsTheirNextPageAndOpensEither() {
        // The 10 added official channels plus the seeded c1 make 11, so the first page shows 10
        // and page 2 holds k9.
        reseed { addChannels(10, "کانال رسمی", official = true) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val fragment = openCategoriesPage(main)
        val categories = fragment.view!!.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        val officials = fragment.view!!.findViewById<RecyclerView>(R.id.officialChannelsRecyclerView)
        assertEquals(listOf("ورزشی", "موسیقی", "آموزشی", "طنز"), items<VideoCategory>(categories).map { it.name })
        assertEquals(10, items<Channel>(officials).size)

        // Reaching the bottom of the scroll view loads the second page of official channels.
        scrollToBottom(fragment.view!!.findViewById(R.id.nestedScrollView))
        val channels = items<Channel>(officials)
        assertEquals(listOf("c1") + (0..9).map { "k$it" }, channels.map { it.id })

        // Position 1 is the second category, which is passed to CategorizedVideosActivity as
        // category_name.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val category = shadowOf(main).nextStartedActivity
        assertEquals(CategorizedVideosActivity::class.java.name, category.component!!.className)
        assertEquals("موسیقی", category.getStringExtra("category_name"))

        // Position 0 is c1, which is passed to ChannelActivity with its id and name.
        officials.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val channel = shadowOf(main).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, channel.component!!.className)
        assertEquals("c1", channel.getStringExtra("channel_id"))
        assertEquals("ورزش امروز", channel.getStringExtra("channel_name"))
    }

    @Test
    fun aNextPageOfOfficialChannelsThatFailedIsAskedForAgain() {
        reseed { addChannels(10, "کانال رسمی", official = true) }
        var offline = true
        // The predicate reads offline each time a request arrives, so while it is true the page-2
        // request gets a dropped connection. Setting it to false later lets the request through to
        // the server.
        front { offline && it.path.startsWith("/channels/officials?page=2") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val fragment = openCategoriesPage(main)
        val officials = fragment.view!!.findViewById<RecyclerView>(R.id.officialChannelsRecyclerView)
        scrollToBottom(fragment.view!!.findViewById(R.id.nestedScrollView))
        // The failed page adds nothing, so the list keeps its 10 channels.
        assertEquals(10, items<Channel>(officials).size)

        offline = false
        // The second scroll asks for page 2 again, and this time it ends with k9.
        scrollToBottom(fragment.view!!.findViewById(R.id.nestedScrollView))
        assertEquals("k9", items<Channel>(officials).last().id)
    }
}
