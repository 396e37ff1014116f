/*
 * A fragment that shows video categories in a two-row horizontal grid and official channels in a
 * vertical list that grows one page at a time. onCreate builds both adapters and calls init, which
 * starts one worker that fetches the categories together with the first channel page.
 * onViewCreated sets up the lists and, if that worker is still registered, subscribes to it so a
 * progress overlay covers the content until it finishes. A scroll listener on the NestedScrollView
 * calls loadNextPageOfChannels when the bottom is reached, which appends the next page.
 * officialPageNumber counts the pages requested and is rolled back when a page can't be read or
 * the request fails.
 */
package ir.belvivia.inet.screens.category

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.jvm.widget.GridItemDecoration
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Page
import io.belvivia.inet.model.VideoCategory
import io.reactivex.rxkotlin.zipWith

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ChannelAdapter
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.BaseFragment

import retrofit2.adapter.rxjava2.Result

class CategoriesOfficialChannelsFragment : BaseFragment(), ItemClickListener<Any> {

    /**
     * Each id keys one kind of request for startWorker, stopWorker and workerExist, so one
     * request's state never clashes with another's.
     */
    private val categoriesGetterWorkerId: Int = WorkersContainer.getUniqueId()
    private val officialChannelsGetterWorkerId: Int = WorkersContainer.getUniqueId()
    private val initWorkerId: Int = WorkersContainer.getUniqueId()
    private val channelsGetterWorkerId = WorkersContainer.getUniqueId()

    private lateinit var videoCategoryAdapter: VideoCategoryAdapter
    private lateinit var officialChannelsAdapter: ChannelAdapter

    /**
     * officialPageNumber starts at 0 and is incremented before each request, so the first request
     * asks for page 1 and the counter tracks the last page asked for.
     */
    private val officialPageSize = 10
    private var officialPageNumber = 0
    /**
     * Set when totalPages equals the counter: with 3 total pages it becomes true once page 3 has
     * loaded, and later scrolls load nothing.
     */
    var isLastPageOfOfficials = false

    private val scrollListener = NestedScrollListener()

    /**
     * Returns false without starting anything when the last page is reached or a next-page worker
     * is still registered, and true once a request has started; the scroll listener shows the
     * progress bar only on true.
     */
    private fun loadNextPageOfChannels(): Boolean {
        if (isLastPageOfOfficials || workerExist(channelsGetterWorkerId))
            return false
        // Incremented first so the request asks for the following page; the null-page and error
        // paths undo it so the next scroll to the end asks for the same page again.
        officialPageNumber++
        val nextPage =
            ObservableWorker.Factory.create(inetClient.getOfficialChannels(officialPageNumber, officialPageSize))
        startWorker(nextPage, channelsGetterWorkerId)
        nextPage.subscribe(ObservableWorker.Factory.createCallback<Result<List<Channel>>> {
            // When Page.Factory.fromResult gives null, nothing is added and the counter steps
            // back.
            onNext = { result ->
                Page.Factory.fromResult(result)?.let {
                    isLastPageOfOfficials = it.totalPages == officialPageNumber
                    officialChannelsAdapter.addAll(it.content)
                } ?: officialPageNumber--
            }
            // Stopping the worker lets workerExist return false, which unblocks the next page
            // load; the bar hidden here is the one the scroll listener showed.
            onComplete = {
                stopWorker(channelsGetterWorkerId)
                view!!.findViewById<ProgressBar>(R.id.nextPageProgressBar)?.visibility = View.GONE
            }
            // Same cleanup as onComplete, plus the counter rollback so the failed page is retried.
            onErrorDoFirst = {
                stopWorker(channelsGetterWorkerId)
                view!!.findViewById<ProgressBar>(R.id.nextPageProgressBar)?.visibility = View.GONE
                officialPageNumber--
            }

        })
        return true
    }

    /**
     * The adapters live as fields for the fragment's lifetime and are reattached when the view is
     * rebuilt. init starts the first load before any view exists, and onViewCreated picks it up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoCategoryAdapter = VideoCategoryAdapter(this)
        // Channel clicks go through the same onItemClick as category clicks.
        officialChannelsAdapter = ChannelAdapter().apply {
            addOnClickActionListener { item ->
                onItemClick(item)
            }
        }
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Spacing is read in pixels. The first and last columns use default_space_from_window on
        // their outer side and half the inner space elsewhere, so the grid's ends stay apart from
        // the window edge.
        val paddingTop = resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_top)
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_bottom)
        val leftSpace = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val innerSpace = resources.getDimensionPixelSize(R.dimen.categories_list_inner_space)
        val gridItemDecoration = GridItemDecoration.Builder()
            .defaultSpace(paddingTop, innerSpace, paddingBottom, innerSpace / 2)
            .lastColumn(paddingTop, innerSpace / 2, paddingBottom, leftSpace)
            .firstColumn(paddingTop, leftSpace, paddingBottom, innerSpace / 2)
            .build()
        this.view!!.findViewById<RecyclerView>(R.id.categoriesRecyclerView)?.addItemDecoration(gridItemDecoration)
        // Span count 2 with horizontal orientation lays the categories out in two rows that scroll
        // sideways.
        this.view!!.findViewById<RecyclerView>(R.id.categoriesRecyclerView)?.layoutManager =
                GridLayoutManager(activity, 2, LinearLayoutManager.HORIZONTAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.categoriesRecyclerView)?.adapter = videoCategoryAdapter


        val paddingTopOfficialsHorizontal = resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_top)
        val paddingBottomOfficialsHorizontal =
            resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_bottom)
        val defaultSpaceFromWindowOfficialsHorizontal = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        // One decoration for every row, with the window spacing on both sides.
        val officialVerticalList = AdvancedSpaceItemDecoration.Builder()
            .defaultSpace(
                paddingTopOfficialsHorizontal,
                defaultSpaceFromWindowOfficialsHorizontal,
                paddingBottomOfficialsHorizontal,
                defaultSpaceFromWindowOfficialsHorizontal
            ).build()
        this.view!!.findViewById<RecyclerView>(R.id.officialChannelsRecyclerView)
            ?.addItemDecoration(officialVerticalList)
        this.view!!.findViewById<RecyclerView>(R.id.officialChannelsRecyclerView)?.layoutManager =
                LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.officialChannelsRecyclerView)?.adapter = officialChannelsAdapter

        // Re-attach to an initial load that is still running
        WorkersContainer.getObservableWorker<Pair<List<VideoCategory>, Result<List<Channel>>>>(initWorkerId)?.let {
            // The worker is registered from startWorker until stopWorker, so a load that is
            // already finished is not subscribed to here.
            subscribeToInitWorker(it)
        }

        val nestedScrollView = this.view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // The listener reads view!!, so it must be removed while the view still exists.
        nestedScrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        val nestedScrollView = view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // Removed before super.onDestroyView so the scroll view is still reachable.
        nestedScrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    /**
     * Shows the overlay, hides the content, and replaces, rather than appends to, both adapters'
     * data with the worker's result.
     */
    fun subscribeToInitWorker(
        worker: ObservableWorker<Pair<List<VideoCategory>, Result<List<Channel>>>>)
    {
        view!!.findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.categoriesMainContent).visibility = View.GONE
        worker.subscribe(ObservableWorker.Factory.createCallback<Pair<List<VideoCategory>, Result<List<Channel>>>> {
            onNext = {
                videoCategoryAdapter.initializeData(it.first)
                Page.Factory.fromResult(it.second)?.let { page ->
                    officialChannelsAdapter.initializeData(page.content)
                    // With totalPages 1, the first page is also the last, and scrolling never
                    // requests more.
                    isLastPageOfOfficials = page.totalPages == officialPageNumber
                } ?: officialPageNumber--
            }
            onComplete = {
                stopWorker(initWorkerId)
                view!!.findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.categoriesMainContent).visibility = View.VISIBLE
            }
            onErrorDoFirst = {
                stopWorker(initWorkerId)
                view!!.findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.GONE
                officialPageNumber--
            }
            // Retry starts a fresh init worker and subscribes this view to it.
            onIOError = {
                (activity as? BaseActivity)?.showCafebarSnackedMessage(getString(R.string.txt_message_check_network),
                    getString(R.string.btn_retry),
                    { subscribeToInitWorker(init()) })
            }
            // Errors other than network errors show no message.
            onOtherErrors = { }
        })
    }

    // Loads the categories together with the first page of official channels
    fun init(): ObservableWorker<Pair<List<VideoCategory>, Result<List<Channel>>>>
    {
        // Requests page 1 on the first call. Because a failed load rolled the counter back, a
        // retry asks for page 1 again.
        officialPageNumber++
        val initialPage = ObservableWorker.Factory.create(
            inetClient.getCategories().zipWith(
                inetClient.getOfficialChannels(officialPageNumber, officialPageSize)
            )
        )
        startWorker(initialPage, initWorkerId)
        return initialPage
    }

    /**
     * Items of any other type are ignored.
     */
    override fun onItemClick(item: Any) {
        when (item) {
            is VideoCategory -> launchCategorizedVideoActivity(activity, item)
            is Channel -> launchChannelActivity(activity, item)
        }
    }

    /**
     * The listener is optional; without one, category clicks do nothing.
     */
    class VideoCategoryAdapter(val itemClickListener: ItemClickListener<Any>? = null) : BaseAdapter<Any, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // Each item view is itself the ImageView that the image is loaded into.
            holder as VideoCategoryHolder?
            val category = getData(position) as VideoCategory
            category.imgUrl?.let { url ->
                val context = holder?.itemView?.context
                if (context != null)
                    // The image size is sent as w and h query values in pixels: a url ending in
                    // a.png, with 96 and 64 as the dimensions, loads a.png?w=96&h=64.
                    Picasso.with(context)
                        .load("$url?w=${context.resources.getDimensionPixelSize(R.dimen.category_icon_size_width)}" +
                                "&h=${context.resources.getDimensionPixelSize(R.dimen.category_icon_size_height)}")
                        .noPlaceholder()
                        .into(holder?.itemView as ImageView, null)
            }
            // Set on every bind so the click reports the category now bound, not one from a
            // recycled position.
            holder?.itemView?.setOnClickListener {
                itemClickListener?.onItemClick(category)
            }
        }

        override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // With no parent context, no inflater is passed and the holder is built from a null
            // root.
            return group?.context?.let {
                VideoCategoryHolder.createDefault(LayoutInflater.from(it), group)
            } ?: VideoCategoryHolder.createDefault(null, group)
        }
    }

    /**
     * Holds no fields of its own; binding works on itemView directly.
     */
    private class VideoCategoryHolder(root: View?) : RecyclerView.ViewHolder(root) {
        companion object Factory
        {
            // Inflates with attachToRoot false, which RecyclerView requires because it attaches
            // item views itself.
            fun createDefault(inflater: LayoutInflater?, parent: ViewGroup?): VideoCategoryHolder {
                return VideoCategoryHolder(inflater?.inflate(R.layout.recycler_category_item, parent, false))
            }
        }
    }

    // Loads the next page of official channels once the list is scrolled to its end
    inner class NestedScrollListener: ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            // The last child of the scroll view is its content; its bottom is compared with the
            // visible bottom edge.
            val lastChild =
                view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(
                    view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                        .childCount - 1
                )
            // For example, a child bottom of 2400, a height of 1800 and scrollY of 600 give 0,
            // meaning the view is scrolled fully down.
            val diff =
                lastChild.bottom - (view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                    .height + view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).scrollY)
            // Only an exact match triggers a load; any remaining gap does not.
            if (diff == 0) {
                // Repeated scroll events at the end while a page is loading return here and leave
                // the bar as it is.
                if (!loadNextPageOfChannels())
                    return
                (
                        view!!.findViewById<ProgressBar>(R.id.nextPageProgressBar)
                        )?.visibility =
                    View.VISIBLE
            }
        }

    }
}
