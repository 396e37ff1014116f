/*
 * Robolectric tests for ListFragment's paging, empty and error states, grid modes, item
 * decorations, back-stack restore and swipe refresh. StringAdapter and HeaderedStringAdapter bind
 * strings into plain TextViews. ListHostActivity hands each fragment listeners by tag and keeps
 * the retry callback passed with a network error. show builds that host and adds a ListFragment
 * with page size 2, whose page provider records each requested page. It then idles the main looper
 * so that work posted there finishes before the assertions. The IO scheduler is swapped for
 * trampoline around each test, so page loads run inline.
 */
package com.github.landetra.mushtudroid.fragment

import android.app.Application
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.landetra.mushtudroid.AdapterWithHeader
import com.github.landetra.mushtudroid.R
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.jvm.widget.GridItemDecoration
import com.github.landetra.mushtudroid.widget.ProgressLayout
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

class StringAdapter : BaseAdapter<String, RecyclerView.ViewHolder>() {
    /**
     * Starts as a no-op, so an item can be clicked before any listener is set;
     * removeOnClickActionListener restores it.
     */
    private var click: (String) -> Unit = {}

    override fun addOnClickActionListener(block: (String) -> Unit) { click = block }
    override fun removeOnClickActionListener() { click = {} }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getData(position)
        // The click reads the item at the position captured when the row was bound and passes it
        // to the current listener.
        holder.itemView.setOnClickListener { click(getData(position)) }
    }
}

/** A list whose first row is a header, as the comments list has. */
class HeaderedStringAdapter : AdapterWithHeader<String>() {
    override fun getDataClass() = String::class.java
    override fun onCreateHeaderViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
    override fun onCreateContentViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getData(position)
    }
}

/** A host that hands its list fragments a network-error listener, as the app's screens do. */
class ListHostActivity : FragmentActivity(), ListFragmentListenersProvider {
    /**
     * Stays null until the fragment reports a network error through the listener below.
     */
    var retry: (() -> Unit)? = null

    /**
     * A null return gives the fragment no listener of that kind for the tag.
     */
    override fun provideOtherErrorsListener(tag: String): ((String) -> Unit)? = null
    override fun provideUnauthorizedErrorListener(tag: String): ((String) -> Unit)? = null
    override fun provideItemClickListener(tag: String): ((Any) -> Unit)? = null
    override fun provideDataLoadingListener(tag: String): (() -> Unit)? = null
    /**
     * Keeps the retry function the fragment passes with the error, so a test can call it later.
     */
    override fun provideNetworkErrorListener(tag: String): ((() -> Unit) -> Unit)? = { retry = it }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListFragmentTest {

    private val adapter = StringAdapter()
    private val requestedPages = mutableListOf<Int>()

    @Before
    fun runIoWorkInline() {
        // Every subscribeOn(Schedulers.io()) now runs on the calling thread, so a load finishes
        // within the call that starts it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Puts every RxJava hook back to its default, so the inline scheduler does not carry into
        // other test classes.
        RxJavaPlugins.reset()
    }

    /**
     * Runs every task queued on the main looper at this moment.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(init: ListFragment<String>.() -> Unit = {}, pages: (Int) -> Observable<PagedList<String>>): Pair<ListHostActivity, ListFragment<String>> {
        val controller = Robolectric.buildActivity(ListHostActivity::class.java)
        // The theme is set before setup creates the activity, so views inflated during creation
        // use AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val host = controller.setup().get()
        val fragment = ListFragment<String>().initializeListFragment {
            listAdapter(adapter)
            pageSize(2)
            pageableObservableProvider { page, _ -> requestedPages += page; pages(page) }
            // init runs last in the block, so a test's own settings replace the defaults above,
            // such as the grid test's listAdapter.
            init()
        }
        // commitNow attaches the fragment synchronously; the idle that follows delivers the
        // results posted to the main thread.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleMain()
        return host to fragment
    }

    @Test
    fun loadsTheFirstPageThenTheNextAsTheListScrollsToItsEndUntilTheLast() {
        val (_, fragment) = show { page -> Observable.just(PagedList(2, listOf("$page a", "$page b"))) }
        // the first page does not fill the screen, so its end is in sight and the next page follows
        assertEquals(listOf("1 a", "1 b", "2 a", "2 b"), adapter.dataCollection)
        // A total of 2 pages means that after page 2 there is nothing left to load, so
        // loadNextPage returns false.
        assertFalse(fragment.loadNextPage())
        // Pages 1 and 2 were each requested once, with no extra request after the last.
        assertEquals(listOf(1, 2), requestedPages)
    }

    @Test
    fun showsTheEmptyMessageForAnEmptyList() {
        // An empty first page with a total of 0 leaves the list empty, which shows the empty
        // message.
        val (_, fragment) = show { Observable.just(PagedList(0, emptyList())) }
        val empty = fragment.view!!.findViewById<TextView>(R.id.emptyTextView)!!
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(fragment.getString(R.string.empty_list_message), empty.text.toString())
    }

    @Test
    fun networkErrorHandsTheHostARetryThatLoadsThePageAgain() {
        var fail = true
        val (host, fragment) = show { page ->
            if (fail) Observable.error(IOException()) else Observable.just(PagedList(1, listOf("$page a")))
        }
        // The failed first load leaves no items, and the host now holds the retry.
        assertEquals(emptyList<String>(), adapter.dataCollection)

        fail = false
        // Retry runs the same page request again; the idle lets its result reach the adapter.
        host.retry!!.invoke()
        idleMain()
        assertEquals(listOf("1 a"), adapter.dataCollection)
        // Once items arrive, the empty message is hidden.
        assertEquals(View.GONE, fragment.view!!.findViewById<TextView>(R.id.emptyTextView)!!.visibility)
    }

    @Test
    fun progressLayoutShowsTheErrorAndRetriesWithProgress() {
        // Only the activity's context is needed, so the activity is built without setup.
        val layout = ProgressLayout(Robolectric.buildActivity(ListHostActivity::class.java).get())
        var retried = 0
        layout.setOnRetryClick { retried++ }
        layout.showErrorMessage("offline")
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.layoutError)!!.visibility)
        assertEquals("offline", layout.findViewById<TextView>(R.id.txtErrorMessage)!!.text.toString())

        // Clicking retry calls the listener once, hides the error and shows the progress bar.
        layout.findViewById<Button>(R.id.btnFirstPageRetry)!!.performClick()
        assertEquals(1, retried)
        assertEquals(View.GONE, layout.findViewById<View>(R.id.layoutError)!!.visibility)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.progressBar)!!.visibility)
    }

    /**
     * The holder exists only for laid-out positions; the !! makes a missing one fail the test at
     * once.
     */
    private fun RecyclerView.item(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun gridModesLayOutAlongTheAxisTheyNameAndSpaceTheirTrueLastColumn() {
        val (_, vertical) = show({ layoutMode(ListFragment.LIST_LAYOUT_MODE_GRID_VERTICAL) }) { Observable.just(PagedList(1, listOf("a"))) }
        // The vertical grid mode gives a GridLayoutManager laid out vertically.
        assertEquals(GridLayoutManager.VERTICAL, (vertical.mListView!!.layoutManager as GridLayoutManager).orientation)

        for (mode in listOf(ListFragment.LIST_LAYOUT_MODE_GRID_HORIZONTAL, ListFragment.LIST_LAYOUT_MODE_GRID_STAGGERED_HORIZONTAL)) {
            val (_, grid) = show({
                // Each mode gets a new adapter, so its three items are not mixed with rows bound
                // by earlier fragments.
                listAdapter(StringAdapter())
                layoutMode(mode)
                // Every side gets 0 except a right space of 7 for items in the last column.
                itemDecoration(GridItemDecoration.Builder().defaultSpace(0, 0, 0, 0).lastColumn(0, 7, 0, 0).build())
            }) { Observable.just(PagedList(1, listOf("a", "b", "c"))) }
            // three items over two rows fill two columns, and only the third item is in the last
            val list = grid.mListView!!.recyclerView
            // The right width for each item is read back from the layout manager, which stores the
            // offsets the decoration set during layout.
            assertEquals(listOf(0, 0, 7), (0..2).map { list.layoutManager!!.getRightDecorationWidth(list.item(it)) })
        }
    }

    @Test
    fun dividerRoomIsLeftAfterEachItemButTheLast() {
        // the comments list's divider
        val divider = RuntimeEnvironment.getApplication().getDrawable(ir.belvivia.inet.R.drawable.divider_drawable)!!
        val (_, fragment) = show({ itemDecoration(AdvancedSpaceItemDecoration.Builder().withDivider(divider).build()) }) {
            Observable.just(PagedList(1, listOf("a", "b")))
        }
        val list = fragment.mListView!!.recyclerView
        // The divider's intrinsic height is the room expected below each item that is followed by
        // another.
        val line = divider.intrinsicHeight
        // Pairs are (top, bottom): the first item has the divider's height below it, and the last
        // has no room on either side.
        assertEquals(listOf(0 to line, 0 to 0), (0..1).map {
            list.layoutManager!!.getTopDecorationHeight(list.item(it)) to list.layoutManager!!.getBottomDecorationHeight(list.item(it))
        })
    }

    @Test
    fun aListBackFromTheBackStackShowsItsItemsWithoutTheEmptyMessageAndTakesTheCallersClicks() {
        // A plain FragmentActivity is used instead of ListHostActivity, so no tag listeners are
        // provided by the host.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val clicked = mutableListOf<String>()
        val fragment = ListFragment<String>().initializeListFragment {
            listAdapter(adapter)
            pageableObservableProvider { _, _ -> Observable.just(PagedList(1, listOf("a"))) }
            // The click action is set directly in the builder block, not taken from a host.
            mClickAction = { clicked += it }
        }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleMain()
        // Replacing the fragment with a back-stack entry destroys its view; popping the entry
        // builds the view again over the adapter's existing data.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        host.supportFragmentManager.executePendingTransactions()
        host.supportFragmentManager.popBackStackImmediate()
        idleMain()

        assertEquals(View.GONE, fragment.view!!.findViewById<TextView>(R.id.emptyTextView)!!.visibility)
        // A click on the restored row still reaches the click action set before the fragment was
        // replaced.
        fragment.mListView!!.recyclerView.item(0).performClick()
        assertEquals(listOf("a"), clicked)
    }

    @Test
    fun swipeToRefreshLoadsTheFirstPageAgainUnderTheHeader() {
        val headered = HeaderedStringAdapter()
        // The header adapter is combined with swipe refresh so a refresh can be checked against
        // the header row.
        val (_, fragment) = show({ listAdapter(headered); enableSwipeRefresh() }) { page ->
            Observable.just(PagedList(1, listOf("$page a")))
        }
        // The header row is held as an empty string ahead of the first page's item.
        assertEquals(listOf("", "1 a"), headered.dataCollection)

        // A swipe ends in the layout's refresh listener once its spinner has moved into place, an
        // animation that runs as the view is drawn, and nothing is drawn here.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(fragment.mSwipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleMain()
        // The refresh asks for page 1 again, so page 1 appears twice in the requests.
        assertEquals(listOf(1, 1), requestedPages)
        // After the refresh there is still one header and one item, with neither row duplicated.
        assertEquals(listOf("", "1 a"), headered.dataCollection)
        assertTrue(headered.mHeaderItemInserted)
    }
}
