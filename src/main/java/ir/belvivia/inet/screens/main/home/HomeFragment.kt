/*
 * Loads recommended videos, ad banners and the first page of new videos in one zipped request,
 * then shows them as three child fragments: a horizontal recommended list, a banner slider and a
 * two-column staggered grid of new videos. init runs the load through a worker tracked by
 * initWorkerId, and the initialized flag turns later init calls into no-ops until refresh clears
 * it. Each child ListFragment gets its click and error listeners in onAttachFragment, chosen by
 * its custom tag, so both video lists open the player through onItemClick. Scrolling the outer
 * NestedScrollView exactly to its bottom asks the new videos list for its next page.
 */
package ir.belvivia.inet.screens.main.home

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.jvm.widget.GridItemDecoration
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.Video
import io.reactivex.rxkotlin.zipWith

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.VideoItemHolder
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.main.banner.BannerSliderFragment

class HomeFragment : BaseFragment(), ItemClickListener<Video>, ListFragmentListenersProvider {

    /**
     * Set only when a load completes; while it is false, init starts a new load, and refresh
     * resets it to force one.
     */
    private var initialized = false
    /**
     * Id that the load worker is started under and later stopped by, on completion or on error.
     */
    val initWorkerId = WorkersContainer.getUniqueId()
    /**
     * Used both for the first page fetched in init and as the page size of the new videos list, so
     * later pages match the first.
     */
    private val newVideosPageSize = 40
    /**
     * Kept as a single instance so onDestroyView removes the same listener that onViewCreated
     * added.
     */
    private val scrollListener = NestedScrollListener()
    /**
     * Returns null for every tag, so onAttachFragment sets each child's network error listener to
     * null.
     */
    override fun provideNetworkErrorListener(tag: String): ((() -> Unit) -> Unit)? {
        return null
    }

    override fun provideOtherErrorsListener(tag: String): ((String) -> Unit)? {
        return null
    }

    override fun provideUnauthorizedErrorListener(tag: String): ((String) -> Unit)? {
        return null
    }

    override fun provideDataLoadingListener(tag: String): (() -> Unit)? {
        return null
    }

    /**
     * Both video lists share one handler that casts the clicked item to Video; any other tag gets
     * null.
     */
    override fun provideItemClickListener(tag: String): ((Any) -> Unit)? {
        val newVideoAdListener: (Any) -> Unit = { item ->
            onItemClick(item as Video)
        }
        return when (tag) {
            "new_videos_fragment", "recommended_videos_fragment" -> newVideoAdListener
            else -> null
        }

    }

    /**
     * Wires each attached ListFragment by its custom tag, while other child types are left
     * untouched. A null click action becomes an empty lambda, but the three error listeners keep
     * the null they are given.
     */
    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
        if (childFragment is ListFragment<*>) {
            childFragment.mClickAction = provideItemClickListener(childFragment.mCustomTag)
                    ?: {}
            childFragment.mNetworkErrorListener = provideNetworkErrorListener(childFragment.mCustomTag)
            childFragment.mOtherErrorsListener = provideOtherErrorsListener(childFragment.mCustomTag)
            childFragment.mUnauthorizedErrorListener = provideUnauthorizedErrorListener(childFragment.mCustomTag)
        }
    }

    /**
     * Opens the player for the clicked video, using the hosting activity.
     */
    override fun onItemClick(video: Video) {
        launchVideoPlayActivity(activity, video)
    }

    private val unauthorizedErrorListener: (String) -> Unit = { message ->
    }
    private val networkErrorListener: (() -> Unit) -> Unit = { retry ->

        (activity as? BaseActivity)?.showCafebarSnackedMessage(getString(R.string.txt_message_check_network))
    }
    private val otherErrorsListener: (String) -> Unit = { errorMessage ->

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The first load uses init(true), which hides the scroll content behind the main progress
     * layout. A pull-to-refresh calls refresh instead, which reloads without that overlay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(true)
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener(scrollListener)
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).isSmoothScrollingEnabled = true

        requireView().
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            refresh()
        }
    }

    private fun init(showMainProgress: Boolean) {
        if (initialized == true) {
            return
        }

        // When this is false, as it is from refresh, the current content stays visible during the
        // reload.
        if (showMainProgress) {
            requireView().findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        }


        // ((recommended videos, banners), first page of new videos)
        val data = inetClient.getRecommendedVideos().zipWith(inetClient.getAdsBanners())
                .zipWith(inetClient.loadVideos(1, newVideosPageSize))

        // Started under initWorkerId before subscribing, so the callbacks below can stop it by the
        // same id.
        val worker = ObservableWorker.Factory.create(observable = data)
        startWorker(worker, initWorkerId)
        worker.subscribe(ObservableWorker.Factory.createCallback {
            onNext = { item ->
                // Removes children left from an earlier load once the new data has arrived, so
                // refresh never stacks a second copy of each section under the same tag and a
                // failed refresh keeps them. Each removal commits now, so the later add cannot run
                // before it.
                childFragmentManager.findFragmentByTag("banners_fragment")?.let {
                    childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                }
                childFragmentManager.findFragmentByTag("recommended_videos_fragment")?.let {
                    childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()

                }
                childFragmentManager.findFragmentByTag("new_videos_fragment")?.let {
                    childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                }
                val newVideos = PagedList.Factory.fromResult(item.second)
                val fragment = createNewVideosFragment(newVideos, newVideosPageSize)
                childFragmentManager.beginTransaction().add(R.id.newVideosFragmentContainer,
                        fragment, "new_videos_fragment").commitAllowingStateLoss()

                val recommendedVideoItems = item.first.first
                val banners = item.first.second
                val topVideos = PagedList(1, recommendedVideoItems)
                val recommendedVideosFragment = createRecommendedVideosFragment(topVideos)
                childFragmentManager.beginTransaction().add(R.id.recommendedVideosFragmentContainer,
                        recommendedVideosFragment, "recommended_videos_fragment").commitAllowingStateLoss()

                val bannerSlider = BannerSliderFragment()
                bannerSlider.bannerList.addAll(banners)
                childFragmentManager.beginTransaction().add(R.id.homeBannerSliderFragmentContainer,
                        bannerSlider,
                        "banners_fragment").commitAllowingStateLoss()

            }
            // On completion the worker is stopped, the content replaces the progress layout,
            // initialized is set so later init calls return early, and the swipe spinner is
            // cleared.
            onComplete = {
                stopWorker(initWorkerId)
                showMainContent()
                initialized = true
                requireView().
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
            // Hides the progress layout but leaves the scroll view as it was. The retry action
            // calls init(true), which runs because initialized is still false.
            onIOError = {
                requireView().findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.GONE
                (activity as? BaseActivity)?.showCafebarSnackedMessage(getString(R.string.txt_message_check_network),
                        getString(R.string.btn_retry)) { init(true) }
            }
            // Stops the worker and clears the swipe spinner; initialized stays false, so a later
            // init or retry loads again.
            onErrorDoFirst = {
                stopWorker(initWorkerId)
                requireView().
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        })

    }

    /**
     * The flag must be cleared first, because init returns at once while it is true.
     */
    private fun refresh() {
        initialized = false
        init(false)
    }

    private fun showMainContent() {
        requireView().findViewById<FrameLayout>(R.id.mainProgressLayout).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
    }

    /**
     * Implements the endless scroll for the new videos grid, which has no scrolling of its own
     * inside the NestedScrollView.
     */
    inner class NestedScrollListener : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val view = requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
            // Gap in pixels between the bottom of the last child and the bottom of the visible
            // area. For example, a child bottom of 3000 with a height of 1800 and scrollY of 1200
            // gives 0. Only an exact 0 triggers a load, so it fires when the view is fully
            // scrolled to the end.
            val diff = (view.getChildAt(view.childCount - 1).bottom - (view.height + view.scrollY))
            if (diff == 0) {
                val fragment = childFragmentManager.findFragmentByTag("new_videos_fragment") as? ListFragment<*>
                // If no fragment has the tag, for example before the first load finishes, nothing
                // happens.
                fragment?.loadNextPage(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener that onViewCreated added to this view's tree observer.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    /**
     * Builds the two-column grid of new videos. It is seeded with the first page from init, and
     * further pages are fetched through inetClient as the list pages.
     */
    private fun createNewVideosFragment(firstPage: PagedList<Video>, pageSize: Int): Fragment {
        val defaultSpaceFromWindow = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val topItemSpace = resources.getDimensionPixelSize(R.dimen.home_grid_two_col_item_top_space)
        // The two columns take defaultSpaceFromWindow and half of it in swapped positions, both
        // with topItemSpace, so their spacing mirrors each other.
        val decoration = GridItemDecoration.Builder().spaceColumn(0,
                0,
                defaultSpaceFromWindow,
                topItemSpace,
                defaultSpaceFromWindow / 2)
                .spaceColumn(1, 0, defaultSpaceFromWindow / 2,
                        topItemSpace,
                        defaultSpaceFromWindow).build()
        return ListFragment<Video>().initializeListFragment {
            withTitle(R.string.title_section_new_videos)
            viewWidth()
            viewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            withCenteredProgressBar(false)
            layoutMode(ListFragment.LIST_LAYOUT_MODE_GRID_STAGGERED_VERTICAL)
            // Two spans, which matches the half-screen poster width set in the holder below.
            mGridSpanCount = 2
            pageSize(pageSize)
            disableEmptyMessage()
            hasScrollableParent(true)
            withFirstPageOfData(firstPage)
            // This tag must match provideItemClickListener, the scroll listener's lookup and the
            // removal in init's onNext.
            withCustomTag("new_videos_fragment")
            listAdapter(VideoAdapter(holderCreator = { parent, _ ->
                val context = parent!!.context
                val view = LayoutInflater.from(context).inflate(R.layout.recycler_item_video_for_two_column, parent, false)
                val holder = VideoItemHolder(view)
                if (context is Activity) {
                    val displayMetrics = DisplayMetrics()
                    val windowManager = context.getWindowManager()
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                    // The poster is half the screen width with a 16:9 height. For a 1080 px screen
                    // that gives a width of 540 and a height of 540 * 9 / 16 = 303 after integer
                    // division. Contexts that are not an Activity keep the holder's own defaults.
                    val imageViewWidth = displayMetrics.widthPixels / 2
                    holder.posterWidth = imageViewWidth
                    holder.posterHeight = imageViewWidth * 9 / 16
                }
                holder
            }))

            itemDecoration(decoration)
            // Each later page calls loadVideos with the page number and length the list fragment
            // asks for, and maps the result into a PagedList.
            pageableObservableProvider { pageNumber, pageLength ->
                inetClient.loadVideos(pageNumber, pageLength).map { result ->
                    PagedList.Factory.fromResult<Video>(result)
                }
            }
        }

    }

    /**
     * Builds the horizontal row of recommended videos from the single page given by init.
     */
    private fun createRecommendedVideosFragment(firstPage: PagedList<Video>): Fragment {
        val defaultSpaceFromWindow = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val topItemSpace = resources.getDimensionPixelSize(R.dimen.home_grid_two_col_item_top_space)
        val innerItemSpace = resources.getDimensionPixelSize(R.dimen.home_recommended_list_item_inner_space)
        // The first item gets window space on one side and half the inner space on the other, and
        // the last item mirrors that. The items between get half the inner space on both sides, so
        // neighbouring items end up innerItemSpace apart.
        val decoration = AdvancedSpaceItemDecoration.Builder().
                spaceItem(0, defaultSpaceFromWindow, topItemSpace, innerItemSpace / 2).
                lastItemSpace(0, innerItemSpace / 2, topItemSpace, defaultSpaceFromWindow).
                defaultSpace(0, innerItemSpace / 2, topItemSpace, innerItemSpace / 2).
                build()

        return ListFragment<Video>().initializeListFragment {
            viewWidth()
            viewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            withCenteredProgressBar(false)
            layoutMode(ListFragment.LIST_LAYOUT_MODE_HORIZONTAL)
            hasScrollableParent(true)
            listAdapter(VideoAdapter(holderCreator = { parent, _ ->
                val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.recycler_item_video_horizontal, parent, false)
                val defaultSpaceFromWindow = parent.context.resources.getDimensionPixelSize(R.dimen.default_space_from_window)
                val innerItemSpace = parent.context.resources.getDimensionPixelSize(R.dimen.home_recommended_list_item_inner_space)
                // two and a half items fit across the screen
                val itemWidth = (parent.context.resources.displayMetrics.widthPixels - defaultSpaceFromWindow - innerItemSpace * 2) / 2.5
                itemView.layoutParams.width = itemWidth.toInt()
                VideoItemHolder(itemView)
            }))
            itemDecoration(decoration)
            withFirstPageOfData(firstPage)
            withTitle(R.string.title_section_recommended_videos)
            disableEmptyMessage()
            // This tag must match the one provideItemClickListener handles and the one removed in
            // init's onNext.
            withCustomTag("recommended_videos_fragment")
        }
    }
}
