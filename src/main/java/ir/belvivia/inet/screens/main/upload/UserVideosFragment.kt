/*
 * Shows a paged list of one user's videos in a RecyclerView, fetching pages of ten through
 * background workers kept in WorkersContainer under ids held by the fragment. The first page
 * request starts in onCreate, but its callback is attached only in onViewCreated by looking the
 * worker up by id, and loadMore repeats the same start-then-subscribe pair for later pages.
 * currentPage is advanced before each request and rolled back when a result is empty or fails. The
 * adapter's delete and edit actions call the server or open the editor, and edited videos coming
 * back through onActivityResult replace their list entries.
 */
package ir.belvivia.inet.screens.main.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.workers.CompletableWorker
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.Page
import io.belvivia.inet.model.Video

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.VideoItemHolder
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.launcher.launchVideoEditActivity
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.screens.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_user_videos.*

import retrofit2.adapter.rxjava2.Result

class UserVideosFragment: BaseFragment(), ItemClickListener<Video> {

    companion object Factory {
        /**
         * The fields are set on the new instance before it is attached, so onCreate can copy
         * isEditable into the adapter.
         */
        fun create(userId: String, editable: Boolean) = UserVideosFragment().apply {
            this.userId = userId
            isEditable = editable
        }
    }

    override fun onItemClick(item: Video) {
        launchVideoPlayActivity(activity, item)
    }

    private val pageSize = 10

    private val userVideosGetterWorkerId = WorkersContainer.getUniqueId()

    private val deleteVideoWorkerId = WorkersContainer.getUniqueId()

    private lateinit var adapter: VideoAdapter

    lateinit var userId: String

    var currentPage = 0

    private var isEditable = false

    var isLastPageOfVideos = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InetApplication.graph.inject(this)
        // Each row uses the small video holder; parent is force-unwrapped, so the adapter must
        // pass a non-null parent.
        adapter = VideoAdapter(this) { parent, _ -> VideoItemHolder.createSmallHolder(parent!!) }
        adapter.isEditable = isEditable
        adapter.setOnDeleteAction { video, position ->
            deleteVideo(video, position)
        }
        adapter.setOnEditAction { video, _ ->
            editVideo(video)
        }
        // Page 1 is requested here, before any view exists; the worker is subscribed later, in
        // onViewCreated.
        startGettingVideos()
    }

    private fun deleteVideo(video: Video, position: Int) {
        // The worker is registered under deleteVideoWorkerId and stopped on success or on error;
        // only on success is the row at the captured position removed.
        val worker = CompletableWorker.create(inetClient.deleteVideo(video.id))
        startWorker(worker, deleteVideoWorkerId)
        worker.subscribe(CompletableWorker.createCallback {

            onComplete = {
                adapter.removeData(position)
                stopWorker(deleteVideoWorkerId)
            }

            onErrorDoFirst = {
                stopWorker(deleteVideoWorkerId)
            }

        })
    }

    private fun editVideo(video: Video) {
        launchVideoEditActivity(this, video)
    }

    /**
     * Increments before requesting, so with currentPage 0 the request is for page 1 with size 10;
     * subscribeToVideoGetter undoes the increment on failure.
     */
    private fun startGettingVideos() {
        currentPage++
        val worker = ObservableWorker.create(inetClient.loadVideosByOwner(userId, currentPage, pageSize))
        startWorker(worker, userVideosGetterWorkerId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 8 and RESULT_OK are handled; the returned "video_object"
        // replaces the adapter item with the same id, and a missing extra is ignored.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            val video = data?.getSerializableExtra("video_object") as Video?
            video?.let { updatedVideo ->
                adapter.updateData(updatedVideo) { it.id == updatedVideo.id }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_user_videos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dp8 = resources.getDimensionPixelSize(R.dimen.dp8)
        val defaultSpaceFromWindow = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val decoration = AdvancedSpaceItemDecoration.Builder()
                .defaultSpace(dp8, defaultSpaceFromWindow, dp8, defaultSpaceFromWindow)
                .build()

        recyclerView.addItemDecoration(decoration)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        // Reattaches to a page request started in onCreate or loadMore if its worker is still
        // registered, for example after the view is recreated.
        WorkersContainer.getObservableWorker<Result<List<Video>>>(userVideosGetterWorkerId)?.let(::subscribeToVideoGetter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached here when the view goes away.
        recyclerView?.adapter = null
    }

    private fun subscribeToVideoGetter(worker: ObservableWorker<Result<List<Video>>>) {
        worker.subscribe(ObservableWorker.createCallback {
            // A null Page from the result undoes the increment, so the next loadMore asks for the
            // same page again.
            onNext = { result ->
                val page = Page.fromResult(result)

                page?.let {
                    adapter.addAll(page.content)

                    // With totalPages 3, this becomes true only after the third page loads, and
                    // from then on loadMore returns false.
                    this@UserVideosFragment.isLastPageOfVideos = page.totalPages == currentPage
                } ?: currentPage--
            }

            onComplete = {
                stopWorker(userVideosGetterWorkerId)
            }

            // On error the page counter is rolled back as well before the worker is stopped, so a
            // later loadMore retries the same page.
            onErrorDoFirst = {
                currentPage--
                stopWorker(userVideosGetterWorkerId)
            }

        })
    }

    /**
     * Returns true when it started a request for the next page, and false while a page request's
     * worker is still registered or the last page has been reached.
     */
    fun loadMore(): Boolean {

        Log.d(javaClass.simpleName, "loading more!")

        if (!workerExist(userVideosGetterWorkerId) &&
                !isLastPageOfVideos) {

            startGettingVideos()
            WorkersContainer.getObservableWorker<Result<List<Video>>>(userVideosGetterWorkerId)?.let(::subscribeToVideoGetter)

            return true
        }

        return false
    }

}
