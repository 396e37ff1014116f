/*
 * Shows search results for one query as two paged lists: a horizontal row of channels and a
 * vertical list of videos. onCreate builds both adapters and starts one worker that zips the first
 * channel and video requests. onViewCreated wires the recyclers and subscribes to that worker by
 * its id. Scroll listeners then request later pages, and each list has its own page counter,
 * loading flag and last-page flag. Every page request raises its counter and sets its loading flag
 * before it is sent, and its callbacks either clear the flag or step the counter back.
 */
package ir.belvivia.inet.screens.main.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Page
import io.belvivia.inet.model.Video
import io.reactivex.functions.BiFunction

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ChannelAdapter
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.ChannelItemHolder
import ir.belvivia.inet.adapter.holder.VideoItemHolder
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.screens.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_search.*

import retrofit2.adapter.rxjava2.Result

class SearchFragment : BaseFragment() {

    /**
     * Listeners are kept in fields so onDestroyView can remove the same instances it added.
     */
    private var channelSearchRecyclerScrollListener: RecyclerView.OnScrollListener? = null
    private var videoSearchRecyclerScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Each of the three requests has its own id, so startWorker, stopWorker and
     * getObservableWorker act on one request without touching the others.
     */
    private val firstPageGetterWorkerId = WorkersContainer.getUniqueId()
    private val channelNextPagerGetterWorkerId = WorkersContainer.getUniqueId()
    private val videoNextPageGetterWorkerId = WorkersContainer.getUniqueId()

    private val channelSearchPageSize = 10
    private val videoSearchPageSize = 10
    /**
     * Counters start at 0 and are raised before each request, so the first request asks for page
     * 1. Each counter then holds the number of the last page requested.
     */
    private var channelSearchPage = 0
    private var videoSearchPage = 0

    /**
     * Set before a request is sent and cleared when it completes or fails. While set, the scroll
     * listener for that list sends no further request.
     */
    private var isLoadingChannels = false
    private var isLoadingVideos = false

    /**
     * Becomes true when a response's totalPages equals the current counter. For example,
     * totalPages 3 after page 3 loads stops further scroll loading.
     */
    private var isLastPageOfChannels = false
    private var isLastPageOfVideos = false

    private lateinit var query: String

    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var videoAdapter: VideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments or no stored string, the search runs with an empty query.
        query = arguments?.getString(ARG_SEARCH_QUERY) ?: ""

        // Channel rows use the search-specific item layout, and a click opens the channel screen
        // for that model.
        channelAdapter = ChannelAdapter({ group: ViewGroup, layoutInflater: LayoutInflater ->
            ChannelItemHolder(layoutInflater.inflate(R.layout.recycler_item_channel_search, group, false))
        }).also { adapter ->

            adapter.addOnClickActionListener { model: Channel ->
                launchChannelActivity(
                    activity,
                    model
                )
            }

        }

        // The holder creator asserts that the parent ViewGroup is non-null.
        videoAdapter = VideoAdapter(
            holderCreator = { viewGroup, _ ->
                VideoItemHolder.createSmallHolder(viewGroup!!)
            }
        ).also {
            it.itemClickCallback = { model -> launchVideoPlayActivity(activity, model) }
        }

        //load first page data
        channelSearchPage++
        videoSearchPage++

        isLoadingChannels = true
        isLoadingVideos = true

        isLastPageOfChannels = false
        isLastPageOfVideos = true

        // Both observables are built before either is subscribed. zipWith pairs one emission from
        // each, so the first-page callback runs only after both responses arrive, and an error in
        // either one fails the pair.
        val observableVideo = inetClient.searchVideos(query, videoSearchPage, videoSearchPageSize)
        val observableChannel = inetClient.searchChannels(query, channelSearchPage, channelSearchPageSize)

        // The worker starts in onCreate, but results are read in onViewCreated, which looks the
        // worker up by firstPageGetterWorkerId.
        startWorker(
            ObservableWorker.create(observableVideo.zipWith(
                observableChannel,
                BiFunction<Result<List<Video>>, Result<List<Channel>>, Pair<Result<List<Video>>, Result<List<Channel>>>>
                { videos, channels ->
                    Pair(videos, channels)
                }
            )),
            firstPageGetterWorkerId
        )


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every item defaults to dp8 on all four values. spaceItem and lastItemSpace each override
        // one value with default_space_from_window, and each puts it in a different argument
        // position.
        channelSearchRecycler.addItemDecoration(
            AdvancedSpaceItemDecoration.Builder()
                .defaultSpace(
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8)
                )
                .spaceItem(
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.default_space_from_window),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8)
                )
                .lastItemSpace(
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.default_space_from_window)
                )
                .build()
        )

        // Channels scroll horizontally in normal (not reversed) order, so the channel listener's
        // end check looks at horizontal positions.
        channelSearchRecycler.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.HORIZONTAL,
            false
        )

        // The adapter was created in onCreate, so it outlives this view and is attached again each
        // time the view is rebuilt.
        channelSearchRecycler.adapter = channelAdapter

        channelSearchRecyclerScrollListener = ChannelSearchRecyclerScrollListener()
        channelSearchRecycler.addOnScrollListener(channelSearchRecyclerScrollListener)


        // Video items use dp8 and default_space_from_window in alternating argument positions.
        videoSearchRecycler.addItemDecoration(
            AdvancedSpaceItemDecoration.Builder()
                .defaultSpace(
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.default_space_from_window),
                    resources.getDimensionPixelSize(R.dimen.dp8),
                    resources.getDimensionPixelSize(R.dimen.default_space_from_window)
                )
                .build()
        )

        // The one-argument LinearLayoutManager gives a vertical, non-reversed list.
        videoSearchRecycler.layoutManager = LinearLayoutManager(
            activity
        )

        videoSearchRecycler.adapter = videoAdapter

        videoSearchRecyclerScrollListener = VideoSearchRecyclerScrollListener()
        videoSearchRecycler.addOnScrollListener(videoSearchRecyclerScrollListener)

        // The safe call skips subscribing if no worker is registered under the id.
        WorkersContainer.getObservableWorker<Pair<Result<List<Video>>, Result<List<Channel>>>>(firstPageGetterWorkerId)
            ?.subscribe(ObservableWorker.createCallback {

                // On error, only the first-page worker is stopped.
                doOnErrorFirst { stopWorker(firstPageGetterWorkerId) }

                setOnNext {


                    // fromResult returns null when it cannot build a page from the result, and
                    // then the video section is left untouched.
                    val videoResultPage = Page.fromResult(it.first)

                    if (videoResultPage != null) {

                        videoAdapter.initializeData(videoResultPage.content)

                        // For example, totalPages 1 with videoSearchPage 1 marks the video list as
                        // finished right after the first page.
                        isLastPageOfVideos =
                            videoResultPage.totalPages == videoSearchPage

                        if (videoResultPage.content.isEmpty()) {

                            // Safe calls on the synthetic views skip the change when the view is
                            // not available.
                            txtEmptyMessage?.visibility = View.VISIBLE
                            videoSearchRecycler?.visibility = View.GONE
                        } else {

                            txtEmptyMessage?.visibility = View.GONE
                            videoSearchRecycler?.visibility = View.VISIBLE
                        }

                    }


                    // The channel part is read after the video part, so a null video page does not
                    // stop the channels from loading.
                    val channelResultPage = Page.fromResult(it.second)

                    if (channelResultPage != null) {

                        channelAdapter.initializeData(channelResultPage.content)

                        isLastPageOfChannels =
                            channelResultPage.totalPages == channelSearchPage

                        if (channelResultPage.content.isEmpty()) {

                            // The whole channel section is hidden when the first page has no
                            // channels.
                            channelsContainer?.visibility = View.GONE

                        }
                    }
                }

                // Clearing both loading flags here lets the scroll listeners request page 2.
                setOnComplete {

                    stopWorker(firstPageGetterWorkerId)

                    isLoadingChannels = false
                    isLoadingVideos = false
                }



            })
    }

    /**
     * Listeners and adapters are detached because both are owned by the fragment and outlive the
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        channelSearchRecycler.removeOnScrollListener(channelSearchRecyclerScrollListener)
        videoSearchRecycler.removeOnScrollListener(videoSearchRecyclerScrollListener)
        videoSearchRecycler.adapter = null
        channelSearchRecycler.adapter = null

        channelSearchRecyclerScrollListener = null
        videoSearchRecyclerScrollListener = null
    }

    /**
     * Inner class, so it reads and changes the fragment's channel paging state directly.
     */
    inner class ChannelSearchRecyclerScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager

            // childCount counts the attached views, while itemCount counts every item in the
            // adapter.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            var firstVisibleItemPosition = 0

            if (layoutManager is StaggeredGridLayoutManager) {

                if (layoutManager.childCount > 0) {
                    // A staggered grid reports one first position per span, and only the first
                    // span's position is used. The childCount check skips the lookup when nothing
                    // is laid out.
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null)[0]
                }

            } else if (layoutManager is LinearLayoutManager) {

                // Returns RecyclerView.NO_POSITION (-1) when nothing is visible, which the >= 0
                // test below rejects.
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            } else {
                throw IllegalStateException(
                    "LayoutManager needs to subclass LinearLayoutManager or " +
                            "StaggeredGridLayoutManager"
                )
            }

            // Fires when the last item is on screen. For example, 3 visible items with the first
            // at position 7 and 10 items in total gives 10 >= 10, so the next page loads if no
            // load is running and the last page has not been reached.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0 && !isLoadingChannels && !isLastPageOfChannels
            ) {

                loadNextPageOfChannels()
            }
        }
    }

    /**
     * The counter is raised and the flag is set before the worker starts, so scroll events that
     * arrive during the request cannot start a second one.
     */
    private fun loadNextPageOfChannels() {

        // let me start worker

        channelSearchPage++
        isLoadingChannels = true

        val worker = ObservableWorker.create(
            inetClient.searchChannels(
                query,
                channelSearchPage,
                channelSearchPageSize
            )
        ).also {
            // startWorker registers the worker under the channel id, so the error and complete
            // callbacks can stop that same worker.
            startWorker(it, channelNextPagerGetterWorkerId)
        }


        // let me subscribe Mr.worker

        worker.subscribe(ObservableWorker.createCallback {


            // The counter is rolled back on error, so the failed page is requested again.
            doOnErrorFirst { stopWorker(channelNextPagerGetterWorkerId); channelSearchPage--; isLoadingChannels = false }

            setOnNext {
                // A null page adds nothing, leaves the last-page flag as it was and steps the
                // counter back, so the failed page is requested again.
                val resultPage = Page.fromResult(it)

                if (resultPage != null) {

                    // let me push new channels to adapter

                    channelAdapter.addAll(resultPage.content)

                    // let me check it is the last page or not

                    isLastPageOfChannels =
                        resultPage.totalPages == channelSearchPage
                } else {
                    channelSearchPage--
                }

            }

            // Clearing the flag lets the next scroll event request the following page.
            setOnComplete {
                stopWorker(channelNextPagerGetterWorkerId)
                isLoadingChannels = false
            }
        })
    }

    /**
     * Same end-of-list test as the channel listener, but it reads the video flags and calls
     * loadNextPageOfVideos.
     */
    inner class VideoSearchRecyclerScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            var firstVisibleItemPosition = 0

            if (layoutManager is StaggeredGridLayoutManager) {

                if (layoutManager.childCount > 0) {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null)[0]
                }

            } else if (layoutManager is LinearLayoutManager) {

                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            } else {
                throw IllegalStateException(
                    "LayoutManager needs to subclass LinearLayoutManager or " +
                            "StaggeredGridLayoutManager"
                )
            }

            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0 && !isLoadingVideos && !isLastPageOfVideos
            ) {

                loadNextPageOfVideos()
            }
        }
    }

    /**
     * The video version of loadNextPageOfChannels, using its own counter, flags and worker id.
     */
    private fun loadNextPageOfVideos() {

        // let me start worker

        videoSearchPage++
        isLoadingVideos = true

        val worker = ObservableWorker.create(
            inetClient.searchVideos(
                query,
                videoSearchPage,
                videoSearchPageSize
            )
        ).also {
            startWorker(it, videoNextPageGetterWorkerId)
        }


        // let me subscribe Mr.worker

        worker.subscribe(ObservableWorker.createCallback {


            // Stepping the counter back makes the next scroll request the failed page again.
            doOnErrorFirst { stopWorker(videoNextPageGetterWorkerId); videoSearchPage--; isLoadingVideos = false }

            setOnNext {
                // A null page adds nothing and leaves isLastPageOfVideos as it was.
                val resultPage = Page.fromResult(it)

                if (resultPage != null) {

                    // let me push new videos to adapter

                    videoAdapter.addAll(resultPage.content)

                    // let me check it is the last page or not

                    isLastPageOfVideos =
                        resultPage.totalPages == videoSearchPage
                } else {
                    videoSearchPage--
                }

            }

            // Stops the worker and reopens video paging.
            setOnComplete {
                stopWorker(videoNextPageGetterWorkerId)
                isLoadingVideos = false
            }
        })
    }


    /**
     * newInstance stores the query in the arguments bundle under ARG_SEARCH_QUERY, and onCreate
     * reads it back from there.
     */
    companion object {
        private const val ARG_SEARCH_QUERY = "search_query"

        fun newInstance(query: String) = SearchFragment().apply {
            arguments = Bundle().apply { putString(ARG_SEARCH_QUERY, query) }
        }
    }
}
