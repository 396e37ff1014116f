/*
 * Shows the upload tasks held by a bound upload service as a list, with a child fragment of the
 * current user's videos below it, both inside one nested scroll view. onCreate injects
 * dependencies and builds the adapter. onViewCreated sets up the list, adds the child fragment
 * once, wires the row actions to the uploader, registers the scroll listener and binds the
 * service. When the service connects, the adapter is filled with the service's current tasks and
 * the listener is attached, so later callbacks add, update or remove rows by upload id.
 * onDestroyView removes the listener, unbinds the service and clears the row actions.
 */
package ir.belvivia.inet.screens.main.upload

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar

import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.UploadTaskAdapter
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.service.upload.UploadListener
import ir.belvivia.inet.service.upload.UploadService
import ir.belvivia.inet.service.upload.Uploader

import javax.inject.Inject

class UploadsFragment : BaseFragment() {
    /**
     * Asks the child videos fragment to load its next page when the scroll view reaches its exact
     * bottom, and shows the pagination spinner if that call returns true.
     */
    inner class NestedScrollListener : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val view = view!!
                .findViewById<NestedScrollView>(R.id.nestedScrollView)
            val scrollView = this@UploadsFragment.view!!
                .findViewById<NestedScrollView>(R.id.nestedScrollView)
            // Both lookups return the same scroll view, so the last child is taken from index
            // childCount - 1.
            val lastChild = view.getChildAt(scrollView.childCount - 1)
            // Zero means the last child's bottom lines up with the visible bottom. For example,
            // bottom 2000, scrollY 1200 and height 800 give 0. Only exact zero triggers paging.
            val diff = lastChild.bottom - (view.scrollY + view.height)
            if (diff == 0) {

                (childFragmentManager.findFragmentByTag("user_videos_fragment") as? UserVideosFragment)?.loadMore()?.let {
                    // If the tag finds no UserVideosFragment, the safe calls yield null and
                    // nothing happens. A false result leaves the spinner as it is.
                    if (it) {
                        this@UploadsFragment.view!!
                            .findViewById<ProgressBar>(R.id.paginationProgressBar)?.visibility =
                            View.VISIBLE
                    }
                }

            }
        }
    }

    /**
     * A single instance is kept so that onDestroyView removes the same object that onViewCreated
     * added.
     */
    private val scrollListener = NestedScrollListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onViewCreated reads storage.
        InetApplication.graph.inject(this)
        // The adapter is built here rather than with the view, so it outlives view recreation and
        // keeps its rows.
        adapter = UploadTaskAdapter(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(
            R.layout.fragment_uploads,
            container,
            false
        )

    override fun onDestroyView() {
        super.onDestroyView()

        view!!
            .findViewById<NestedScrollView>(R.id.nestedScrollView)
            .viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)

        //unbind upload service, bound in onViewCreated whether or not it has connected since
        uploader?.removeListener(uploadListener)
        context?.unbindService(mUploadServiceConnection)
        // The adapter outlives the view, and these lambdas reach the uploader through the
        // fragment. Clearing them detaches the adapter from that state until onViewCreated sets
        // them again.
        adapter.apply {
            onResumeAction = null
            onCancelAction = null
            onPauseAction = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!
            .findViewById<RecyclerView>(R.id.uploadsRecycler).layoutManager =
                LinearLayoutManager(activity)

        val spaceFromWindow =
            resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        val spaceItemsDecoration =
            AdvancedSpaceItemDecoration.Builder().defaultSpace(
                resources.getDimensionPixelSize(R.dimen.dp8),
                spaceFromWindow,
                resources.getDimensionPixelSize(R.dimen.dp8),
                spaceFromWindow
            ).build()
        this.view!!
            .findViewById<RecyclerView>(R.id.uploadsRecycler)
            .addItemDecoration(spaceItemsDecoration)
        // With nested scrolling off, the outer scroll view does the scrolling, so its scroll
        // listener sees movement that reaches the list.
        this.view!!.findViewById<RecyclerView>(R.id.uploadsRecycler).isNestedScrollingEnabled = false
        val fragmentTag = "user_videos_fragment"
        val userVideosFragment = childFragmentManager.findFragmentByTag(fragmentTag)
        // The child is added only when no fragment carries the tag, so a restored child is not
        // added twice. A current user must exist, or the !! throws.
        if (userVideosFragment == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.userVideosFragmentContainer,
                    UserVideosFragment.Factory.create(
                        storage.getCurrentUser()!!.id,
                        editable = true
                    ),
                    fragmentTag
                )
                .commitAllowingStateLoss()
        }
        this.view!!.findViewById<RecyclerView>(R.id.uploadsRecycler).adapter = adapter
        this.view!!
            .findViewById<NestedScrollView>(R.id.nestedScrollView)
            .viewTreeObserver
            .addOnScrollChangedListener(scrollListener)

        this.view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).isSmoothScrollingEnabled =
            true
        // Each action goes through the nullable uploader, so before the service connects or after
        // it disconnects, taps do nothing.
        adapter.apply {

            /**
             * Implement actions
             */
            onCancelAction = { task: PersistableUploadTask ->
                uploader?.cancelUploadTask(task.uploadId)
            }
            onResumeAction = { task: PersistableUploadTask ->
                uploader?.startUpload(task)
            }
            onPauseAction = { task: PersistableUploadTask ->
                uploader?.pauseUploadTask(task.uploadId)
            }
        }

        //bind upload service
        context?.bindService(
            Intent(context, UploadService::class.java),
            mUploadServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    private val uploadListener = object : UploadListener {
        override fun onNewUpload(task: PersistableUploadTask) {
            adapter.add(task)
        }

        override fun onProgress(uploadId: String, uploaded: Long, total: Long) {


            // Holders are looked up by upload id. A task with no bound row gets no visual update.
            val holder = adapter.holders[uploadId]
            holder?.let {
                adapter.bindUploading(holder)
            }
            // For example, 512 of 2048 bytes gives 0.25, which sets the bar to 25.
            val progress = uploaded.toFloat() / total.toFloat()
            holder?.progressBar?.progress = (progress * 100).toInt()
            // Shows the uploaded size without a unit beside the total size with its unit.
            holder?.txtUploadProgress?.text =
                " ${UploadTaskAdapter.readableSizeWithoutUnit(uploaded, total)} از ${UploadTaskAdapter.readableSize(total)}"
        }

        override fun onError(throwable: Throwable, uploadId: String) {
            (throwable as java.lang.Throwable).printStackTrace()

            // A failed upload keeps its row, rebound in the error state so it can be resumed.
            val holder = adapter.holders[uploadId]
            holder?.let {
                adapter.bindError(holder)
            }
        }

        override fun onComplete(uploadId: String) {
            // Completed and canceled uploads both leave the list.
            adapter.removeItem(uploadId)
        }

        override fun onCanceled(uploadId: String) {
            adapter.removeItem(uploadId)
        }

        override fun onPaused(uploadId: String) {
            val holder = adapter.holders[uploadId]
            holder?.let {
                adapter.bindPaused(holder)
            }
        }

    }

    private val mUploadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            uploader = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder that is not an Uploader becomes null here, and the !! on the next line then
            // throws.
            uploader = service as? Uploader

            // The adapter is filled before the listener is attached, so later callbacks find rows
            // for the service's existing tasks.
            adapter.initializeData(items = uploader!!.getUploadTasks().values.toList())
            uploader?.addListener(uploadListener)
        }

    }

    private lateinit var adapter: UploadTaskAdapter

    @Inject
    lateinit var storage: Storage
    /**
     * Set only between service connection and disconnection. Every use guards against null.
     */
    private var uploader: Uploader? = null


}
