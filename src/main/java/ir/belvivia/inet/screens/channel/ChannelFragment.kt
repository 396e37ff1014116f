/*
 * Shows one channel: its header, its newest video as a featured card, and its other videos in a
 * two-column grid that loads further pages as the user scrolls to the bottom. onCreate starts a
 * worker that fetches the channel and the first video page together, and onViewCreated finds that
 * worker by its id and binds the paired result, so the request can begin before any view exists.
 * The loaded channel, the page counter and the last-page flag are shared by the binding, paging,
 * follow, delete and edit paths. Every binding method reads views through requireView(), so they
 * must run while the view exists.
 */
package ir.belvivia.inet.screens.channel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.jvm.widget.ExpandableTextView
import com.github.landetra.mushtudroid.jvm.widget.GridItemDecoration
import com.github.landetra.mushtudroid.widget.TruncatableTextView
import com.github.landetra.mushtudroid.workers.CompletableWorker
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Page
import io.belvivia.inet.model.Video
import io.reactivex.functions.BiFunction

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.VideoItemHolder
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.launcher.launchVideoEditActivity
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.BaseFragment

import javax.inject.Inject

import retrofit2.adapter.rxjava2.Result

/**
 * Implements ItemClickListener so the VideoAdapter and the featured card both open the player
 * through onItemClick.
 */
class ChannelFragment : BaseFragment(), ItemClickListener<Video> {

    /**
     * Read from the "channel_id" argument in onCreate, which throws if the fragment was created
     * without arguments, and used for every request that needs the channel.
     */
    lateinit var channelId: String

    // data from network
    lateinit var channel: Channel
    /**
     * True once a page whose number equals the server's totalPages has been bound;
     * loadNextPageOfVideos sends nothing while it is set.
     */
    var isLastPageOfVideos = false
    /**
     * The 1-based number of the last video page requested; page 1 is fetched in onCreate and
     * refreshChannelVideos, and later pages by loadNextPageOfVideos.
     */
    var videoPageNumber = 0


    /**
     * Each kind of request has its own worker id, so starting, stopping or checking one kind does
     * not touch another.
     */
    private val videoGetterWorkerId = WorkersContainer.getUniqueId()
    private val channelGetterWorkerId = WorkersContainer.getUniqueId()
    private val videoRemoverWorkerId = WorkersContainer.getUniqueId()
    private val channelFollowerWorkerId = WorkersContainer.getUniqueId()
    private val videoListGetterWorkerId = WorkersContainer.getUniqueId()
    /**
     * Also the size of the first page, whose first video becomes the featured card; a full page of
     * 9 leaves 8 for the grid.
     */
    private val videoPageSize = 9  //items per page
    private val scrollListener = NestedScrollListener()

    /**
     * Registered in onComplete of the initial load and removed in onDestroyView, so it fires only
     * after the first page is shown.
     */
    inner class NestedScrollListener : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            // get last item position
            val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.contentContainer)
            // The last direct child of the scroll view is measured, so the check refers to the end
            // of all scrollable content.
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            // Zero means the bottom of the content lines up with the bottom of the viewport. For
            // example, a child bottom of 2400 with a height of 1800 and a scrollY of 600 gives 0.
            // Only an exact zero counts.
            val diff = (view.bottom - (nestedScrollView.height + nestedScrollView.scrollY))
            if (diff == 0) {
                Log.d(ChannelFragment::class.java.simpleName, "Loading next page of videos")
                // loadNextPageOfVideos if any data is loading return false
                if (loadNextPageOfVideos()) {
                    // The spinner is shown only when a request actually started;
                    // loadNextPageOfVideos hides it again on completion or error.
                    requireView().findViewById<ProgressBar>(R.id.nextPageProgressBar)?.visibility = View.VISIBLE
                }
            }
        }
    }

    @Inject
    lateinit var storage: Storage
    private lateinit var videoAdapter: VideoAdapter


    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter is created here, not in onCreateView, so it lives as long as the fragment
        // and keeps its items when the view is destroyed and rebuilt.
        super.onCreate(savedInstanceState)
        channelId = arguments!!.getString("channel_id")

        // Inject members
        InetApplication.graph.inject(channelFragment = this)

        // recycler info
        videoAdapter = VideoAdapter(this, holderCreator =
        { parent, _ ->

            val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.recycler_item_video_two_col_channel, parent, false)
            val holder = VideoItemHolder(itemView)

            if (parent.context is Activity) {
                // Posters take half the screen width at a 16:9 ratio to fit the two-column grid. A
                // width of 1080 px gives 540 x 303, because 540*9/16 is 303.75 and integer
                // division truncates it.
                val displayMetrics = DisplayMetrics()
                val windowManager = (parent.context as Activity).windowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                holder.posterWidth = displayMetrics.widthPixels / 2
                holder.posterHeight = holder.posterWidth!! * 9 / 16
            }
            holder
        })


        // Set before the request below is built, so that request asks for page 1 and the next call
        // to loadNextPageOfVideos asks for page 2.
        videoPageNumber = 1
        isLastPageOfVideos = false


        // zipWith emits once both calls have emitted, pairing the channel with the first video
        // page. bindChannel must run before bindChannelVideos, which reads the channel.
        val observable = inetClient
                .getChannel(channelId)
                .zipWith(inetClient.getChannelVideos(channelId, videoPageNumber, videoPageSize),
                        BiFunction<Channel, Result<List<Video>>, Pair<Channel, Result<List<Video>>>> { channel, videosResult ->
                            Pair<Channel, Result<List<Video>>>(channel, videosResult)
                        })

        // Stored under channelGetterWorkerId; onViewCreated looks the worker up by this same id to
        // subscribe.
        startWorker(ObservableWorker.create(observable), channelGetterWorkerId)

    }

    /**
     * Handles the two screens this fragment starts for a result: request 10 is EditChannelActivity
     * (started from the settings button), and request 8 returns an edited video under
     * "video_object".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            val video = data?.getSerializableExtra("video_object") as Video?
            //refresh video
            if (video != null) {
                // The adapter item whose id matches the returned video is updated.
                videoAdapter.updateData(video) { video.id == it.id }
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The edited channel is bound again in full, which also resets the owner controls and
            // the cover image.
            val edittedChannel = data?.getSerializableExtra("channel_object") as Channel
            bindChannel(edittedChannel)

            // update title
            val activity = activity
            // The title is only changed when the host is a ChannelActivity.
            if (activity is ChannelActivity) {
                activity.title = edittedChannel.name!!
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel, container, false)
    }

    /**
     * Content stays hidden behind the progress container until the initial worker completes or
     * fails.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hide content before initializingData
        requireView().findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.progressContainer).visibility = View.VISIBLE

        // latest videos recycler view
        val spaceFromWindow = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val verticalSpace = resources.getDimensionPixelSize(R.dimen.home_grid_two_col_item_top_space)

        // The two columns get mirrored spacing: each uses spaceFromWindow on one side and half of
        // it on the other.
        val itemDecoration = GridItemDecoration.Builder()
                .spaceColumn(0, verticalSpace, spaceFromWindow, 0, spaceFromWindow / 2)
                .spaceColumn(1, verticalSpace, spaceFromWindow / 2, 0, spaceFromWindow)
                .build()

        val girdLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.channelVideosRecycler)

        // initialize recycler view
        recyclerView.layoutManager = girdLayoutManager
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = videoAdapter

        // If no worker is stored under channelGetterWorkerId, the safe call skips the subscription
        // and the progress container stays visible.
        WorkersContainer.getObservableWorker<Pair<Channel, Result<List<Video>>>>(channelGetterWorkerId)?.subscribe(ObservableWorker.createCallback<Pair<Channel, Result<List<Video>>>> {
            // Arrives only when both parts of the zip are present, so the header and the videos
            // are always bound together.
            onNext = { pair ->
                bindChannel(pair.first)
                bindChannelVideos(pair.second)
            }

            // The scroll listener is added only here, so paging cannot start after a failed
            // initial load.
            onComplete = {
                requireView().findViewById<FrameLayout>(R.id.progressContainer).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.VISIBLE

                // set scroll listener
                val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.contentContainer)
                nestedScrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            }

            // On error the content is revealed anyway, though nothing has been bound into it.
            onErrorDoFirst = {
                requireView().findViewById<FrameLayout>(R.id.progressContainer).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.VISIBLE
            }
        })

        // The button is hidden for the channel owner by bindChannel, so only other users can reach
        // this.
        requireView().findViewById<Button>(R.id.btnChannelSubscription).setOnClickListener { _ ->
            followUnFollowChannel()
        }

        // Starts hidden; bindChannelVideos shows it only when the current user owns the channel.
        requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu)?.visibility = View.GONE

    }


    /**
     * Removes the listener added in onComplete and detaches the adapter. The adapter outlives this
     * view, and a listener left in place would call requireView() after the view is gone.
     */
    override fun onDestroyView() {
        // remove scroll listener listener
        val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.contentContainer)
        nestedScrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.channelVideosRecycler)

        recyclerView.adapter = null

        super.onDestroyView()
    }

    //endregion


    //region  logic

    private fun refreshChannelVideos() {
        // re initial some params
        videoPageNumber = 1
        // Resets paging so loadNextPageOfVideos continues from page 2 after the reload.
        isLastPageOfVideos = false
        // refresh channel videos
        val worker = ObservableWorker.create(inetClient.getChannelVideos(channelId, videoPageNumber, videoPageSize))
        // A worker is started under videoGetterWorkerId and subscribed here directly, because this
        // runs while the view already exists.
        startWorker(worker, videoGetterWorkerId)
        // bindChannelVideos replaces the featured card and the grid items with page 1, so deleted
        // videos disappear.
        worker.subscribe(ObservableWorker.createCallback<Result<List<Video>>> {
            onNext = { result ->
                bindChannelVideos(result)
                stopWorker(videoGetterWorkerId)
            }

            onErrorDoFirst = {
                stopWorker(videoGetterWorkerId)
            }
        })


    }


    /**
     * Returns whether a request was started. It returns false without sending anything when the
     * last page is reached or workerExist reports a worker under videoListGetterWorkerId.
     * stopWorker is called on that id in both onComplete and onErrorDoFirst.
     */
    private fun loadNextPageOfVideos(): Boolean {
        // if is last page dont do anything
        if (isLastPageOfVideos || workerExist(videoListGetterWorkerId)) {
            // The scroll listener uses false to leave the spinner unchanged.
            return false
        }

        // The page number is advanced before the request is sent. A failed page (a result with no
        // page, or the error path below) takes it back, so it only stays advanced when the request
        // succeeds.
        videoPageNumber++

        val worker = ObservableWorker.create(inetClient.getChannelVideos(channelId, videoPageNumber, videoPageSize))
        // While this worker is registered, repeated scroll events at the bottom send no duplicate
        // requests.
        startWorker(worker, videoListGetterWorkerId)
        worker.subscribe(ObservableWorker.createCallback<Result<List<Video>>> {
            onNext = { result ->
                val page = Page.fromResult(result)
                if (page != null) {
                    // With totalPages 3, page 2 leaves the flag false and page 3 sets it, which
                    // stops further paging.
                    isLastPageOfVideos = page.totalPages == videoPageNumber
                    // Later pages are appended to the grid in full; only page 1 has its first item
                    // taken for the featured card.
                    videoAdapter.addAll(page.content)
                } else {
                    videoPageNumber--
                }

            }

            onComplete = {
                stopWorker(videoListGetterWorkerId)
                requireView().findViewById<ProgressBar>(R.id.nextPageProgressBar)?.visibility = View.GONE
            }

            onErrorDoFirst = {
                stopWorker(videoListGetterWorkerId)
                videoPageNumber--
                requireView().findViewById<ProgressBar>(R.id.nextPageProgressBar)?.visibility = View.GONE
            }
        })
        // true tells the caller a request is in flight.
        return true
    }


    private fun followUnFollowChannel() {
        // Which request is sent depends on the subscription state stored locally. That state is
        // flipped only after the server call completes, so a failed call leaves the button text
        // unchanged. With no channel loaded there is no state to flip, and nothing is sent.
        if (!this::channel.isInitialized) return
        // Both branches produce the same kind of Completable worker under channelFollowerWorkerId,
        // so the callbacks below handle either request.
        val worker = if (channel.isSubscribed) {
            CompletableWorker.create(inetClient.unsubscribe(channelId))
        } else {
            CompletableWorker.create(inetClient.subscribe(channelId))
        }
        startWorker(worker, channelFollowerWorkerId)
        worker.subscribe(CompletableWorker.createCallback {
            onComplete = {
                stopWorker(channelFollowerWorkerId)
                channel.isSubscribed = !channel.isSubscribed
                updateFollowButton()
            }

            onErrorDoFirst = {
                stopWorker(channelFollowerWorkerId)
            }

            // isSubscribed has not been flipped yet, so the message names the action the user
            // attempted.
            onUnauthorizedError = {
                val message = if (channel.isSubscribed) getString(R.string.txt_message_login_for_unsubscribe) else getString(R.string.txt_message_login_for_subscribe)
                //show login snacked message if in coordinator layout
                val activity = activity
                if (activity is BaseActivity) {
                    activity.showLoginSnackedMessage(message)
                }
            }

            onIOError = {
                val activity = activity
                if (activity is BaseActivity) {
                    activity.showCafebarSnackedMessage(getString(R.string.txt_message_network_problem), getString(R.string.btn_retry), {
                        // The retry calls this method again, which reads isSubscribed afresh and
                        // sends the same request if nothing has changed.
                        followUnFollowChannel()
                    })
                }
            }

        })
    }

    /**
     * Used both by the adapter's delete action and by the featured card's popup menu. On success
     * page 1 is fetched again rather than removing one item locally.
     */
    private fun deleteVideo(video: Video) {
        val worker = CompletableWorker.create(inetClient.deleteVideo(video.id))
        startWorker(worker, videoRemoverWorkerId)
        worker.subscribe(CompletableWorker.createCallback {
            onComplete = {
                stopWorker(videoRemoverWorkerId)
                refreshChannelVideos()
            }

            onErrorDoFirst = {
                stopWorker(videoRemoverWorkerId)
            }
        })

    }

    private fun editVideo(video: Video) {
        // The result comes back to onActivityResult, which updates the matching adapter item.
        launchVideoEditActivity(this@ChannelFragment, video)
    }

    /**
     * Reads channel, so it must only run after bindChannel has set it.
     */
    fun updateFollowButton() {
        if (channel.isSubscribed) {
            requireView().findViewById<Button>(R.id.btnChannelSubscription)?.text = getString(R.string.txt_btn_unsubscribe)
        } else {
            requireView().findViewById<Button>(R.id.btnChannelSubscription)?.text = getString(R.string.txt_btn_subscribe)
        }
    }


    /**
     * Stores the channel for the other methods and sets up the header. Owners get the settings and
     * edit controls, and other users get the subscribe button.
     */
    private fun bindChannel(channel: Channel) {
        this.channel = channel
        requireView().findViewById<TextView>(R.id.txtChannelName)?.text = channel.name
        // The text is built from the channel's followers count.
        requireView().findViewById<TextView>(R.id.txtChannelFollowersCount)?.text = "${channel.followers} دنبال کننده"

        Picasso.with(activity)
                .load(channel.logoUrl)
                .apply {
                    fit()
                    noPlaceholder()
                }
                .into(requireView().findViewById<ImageView>(R.id.imgChannelLogo), null)
        // Official channels show bannerUrl as the cover and others show coverUrl. A null URL skips
        // the load, so the cover is left as it was.
        if (channel.isOfficial) {
            channel.bannerUrl?.let {
                Picasso.with(activity)
                        .load(it)
                        .noPlaceholder()
                        .apply {
                            fit()
                            centerCrop()
                        }
                        .into(requireView().findViewById<ImageView>(R.id.imgChannelCover), null)
            }
        } else {
            channel.coverUrl?.let {
                Picasso.with(activity)
                        .load(it)
                        .noPlaceholder()
                        .apply {
                            fit()
                            centerCrop()
                        }
                        .into(requireView().findViewById<ImageView>(R.id.imgChannelCover), null)
            }
        }

        // user owned the channel
        if (channel.ownerId.equals(storage.getCurrentUser()?.id)) {

            // Owners cannot follow their own channel, so the button is hidden and only settings is
            // shown.
            requireView().findViewById<Button>(R.id.btnChannelSubscription)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnChannelSettings)?.visibility = View.VISIBLE
            requireView().findViewById<ExpandableTextView>(R.id.txtChannelDescription)?.text = channel.description



            // This lets the adapter offer the delete and edit actions attached below.
            videoAdapter.isEditable = true


            requireView().findViewById<ImageView>(R.id.btnChannelSettings)?.setOnClickListener { _ ->
                val bundle = Bundle()
                bundle.putSerializable("channel_object", channel)
                val intent = Intent(activity, EditChannelActivity::class.java)
                intent.putExtras(bundle)
                // Request code 10 is the one onActivityResult handles to rebind the edited
                // channel.
                startActivityForResult(intent, 10)
            }
            videoAdapter.setOnDeleteAction { editItem, _ ->
                deleteVideo(editItem)
            }
            videoAdapter.setOnEditAction { editItem, _ ->
                editVideo(editItem)
            }
        } else {
            requireView().findViewById<Button>(R.id.btnChannelSubscription)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnChannelSettings)?.visibility = View.GONE
            requireView().findViewById<ExpandableTextView>(R.id.txtChannelDescription)?.text = channel.description
            // Only non-owners see the button, so only they need its text set from the subscription
            // state.
            updateFollowButton()
            videoAdapter.isEditable = false
            // Kept hidden, because the featured video's menu offers owner actions only.
            requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu)?.visibility = View.GONE

        }
    }

    /**
     * Binds page 1: its first video fills the featured card and the rest go into the adapter. If
     * Page.fromResult gives null, nothing changes, including the last-page flag.
     */
    fun bindChannelVideos(result: Result<List<Video>>) {
        val firstPageOfVideos = Page.fromResult(result)
        if (firstPageOfVideos != null) {
            if (!firstPageOfVideos.content.isEmpty()) {
                //if exists
                requireView().findViewById<LinearLayout>(R.id.nonEmptyLatestVideosContainer)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.emptyLatestVideosContainer)?.visibility = View.GONE

                // The first item is taken as the latest video, relying on the server's order.
                val latestVideo = firstPageOfVideos.content.elementAt(0)
                Picasso.with(activity)
                        .load(latestVideo.posterPath)
                        .noPlaceholder()
                        .into(requireView().findViewById<ImageView>(R.id.imgChannelLastVideoPoster), null)

                // The channel logo is reused on the featured card, so channel must already be
                // bound.
                Picasso.with(activity)
                        .load(channel.logoUrl)
                        .noPlaceholder()
                        .into(requireView().findViewById<ImageView>(R.id.imgChannelLastVideoLogo), null)

                requireView().findViewById<TruncatableTextView>(R.id.txtChannelLastVideoTitle)?.text = latestVideo.title
                requireView().findViewById<TextView>(R.id.txtChannelLastVideoDate)?.text = latestVideo.publishedTime
                requireView().findViewById<TextView>(R.id.txtChannelLastVideoViewCount)?.text = "${latestVideo.viewsCount} بازدید-"


                // Tapping the featured poster follows the same path as a grid item click.
                requireView().findViewById<ImageView>(R.id.imgChannelLastVideoPoster)?.setOnClickListener {
                    onItemClick(latestVideo)
                }

                // video belong to user
                if (channel.ownerId.equals(storage.getCurrentUser()?.id)) {
                    // Owners get a popup on the featured card offering the same delete and edit
                    // actions the adapter offers for grid items.
                    requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu)?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu)?.setOnClickListener { _ ->
                        val popup = PopupMenu(context, requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu))
                        popup.inflate(R.menu.menu_video_actions)
                        popup.setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.action_delete_video -> {
                                    deleteVideo(latestVideo)
                                }
                                R.id.action_edit_video -> {
                                    editVideo(latestVideo)
                                }
                            }
                            // Returning true reports every menu click as handled, including ids
                            // not matched above.
                            true
                        }
                        popup.show()//showing popup menu
                    }

                } else {
                    requireView().findViewById<ImageView>(R.id.btnChannelLastVideoPopupMenu)?.visibility = View.GONE
                }
                //init with next items
                videoAdapter.initializeData(firstPageOfVideos.content.drop(1))
            } else {
                // An empty first page swaps in the empty-state container, and the grid is left
                // unchanged.
                requireView().findViewById<LinearLayout>(R.id.nonEmptyLatestVideosContainer)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.emptyLatestVideosContainer)?.visibility = View.VISIBLE
            }

            // A single-page channel is marked as fully loaded, so scrolling to the bottom sends no
            // further requests.
            isLastPageOfVideos = firstPageOfVideos.totalPages == 1

        }

    }

    companion object Factory

    /**
     * Called by the adapter for grid items (this fragment is passed to it in onCreate) and by the
     * featured poster's click listener.
     */
    override fun onItemClick(video: Video) {
        launchVideoPlayActivity(activity, video)
    }
    //endregion
}
