/*
 * Shows paged data in a RecyclerView wrapped by ListView, fetching each page through a
 * caller-supplied provider function run inside a worker registered in WorkersContainer under this
 * instance's id. Chained setters configure the fragment before its lifecycle starts. onCreate
 * either starts the request for page 1 or seeds the adapter with a preloaded first page;
 * onViewCreated builds the layout manager, attaches the adapter, subscribes to any worker still
 * registered under the id and pulls listeners from the parent fragment or host context. The paging
 * counters are advanced by the worker callbacks and read by the scroll listener and loadNextPage,
 * which refuses to start while a worker under that id exists.
 */
package com.github.landetra.mushtudroid.fragment

import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.annotation.StyleRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.github.landetra.mushtudroid.AdapterWithHeader
import com.github.landetra.mushtudroid.R
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.widget.ListView
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.reactivex.Observable

/*
 * ListFragment
 *
 * ListFragment uses ListView that wraps a RecyclerView.
 * adapter of ListFragment should derive from BaseAdapter.
 *
 */


open class ListFragment<T: Any> : WorkerAwareFragment() {
    /**
     * Number of pages already loaded; each request asks for mLastFetchedPage + 1. It is advanced
     * only in onComplete and reset to 0 by onCreate (when no first page was given) and by swipe
     * refresh.
     */
    internal var mLastFetchedPage = 0
    /**
     * Set from the total of the latest page; while true, loadNextPage starts nothing.
     */
    internal var mIsLastPage = false
    internal var mAdapter: BaseAdapter<T, *>? = null
    internal var mListView: ListView? = null
    internal var mBottomProgressBar: ProgressBar? = null
    /**
     * Called after every load ends, whether it completed or failed.
     */
    internal var mDataLoadingListener: (() -> Unit)? = null
    /**
     * When set before onCreate, the initial network request is skipped and this page is shown as
     * page 1.
     */
    private var mFirstPageOfData: PagedList<T>? = null
    private var mSwipeRefreshEnabled = false
    internal var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    private var mTitleTextView: TextView? = null
    private var mShowTitle = false
    private var mTitleStringRes: Int?=null
    private var mTitleStyleRes: Int?=null

    //layout setters
    private var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    private var mViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var mItemDecoration: RecyclerView.ItemDecoration?=null

    //interaction setters
    var mUnauthorizedErrorListener: ((String) -> Unit)? = null
    var mOtherErrorsListener: ((String) -> Unit)? = null
    var mNetworkErrorListener: ((Function0<Unit>) -> Unit)? = null
    /**
     * When true, the fragment's view is hidden whenever the adapter holds no items after creation
     * or after a page arrives.
     */
    var mInvisibleOnEmpty = false

    /**
     * When true, no scroll listener is attached and the bottom progress bar is never shown by
     * subscribeToWorker, so further pages load only through explicit loadNextPage calls.
     */
    private var mHasScrollableParent = false
    private var mWithCenteredProgressBar = false

    //data setters
    private val dataLoaderWorkerId: Int
    /**
     * Called with a 1-based page number and the page size. The default emits nothing, so a
     * provider must be set before onCreate for any data to load.
     */
    internal var mPageableProvider: (page: Int, size: Int) -> Observable<PagedList<T>> = { _, _ -> Observable.empty() }

    //theme setters
    private var mEmptyListMessage = R.string.empty_list_message
    private var mEnableEmptyMessage = true

    //behavior setters
    private var mListLayoutMode = LIST_LAYOUT_MODE_VERTICAL
    /**
     * Used only by the grid and staggered modes, and read when the view is created.
     */
    var mGridSpanCount = 2

    //pagination setters
    internal var mPageSize = 10

    //interaction listeners
    var mClickAction: (T) -> Unit = {}
    /**
     * Passed to every ListFragmentListenersProvider call so one provider can serve several lists,
     * and appended to log lines.
     */
    var mCustomTag: String = ""

    init {
        // The id is fixed for the fragment's lifetime, which lets a recreated view find the worker
        // that an earlier view or onCreate started.
        dataLoaderWorkerId = WorkersContainer.getUniqueId()
    }

    /**
     * Requests the next page once the last adapter item has been laid out.
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager
            // childCount is the number of laid-out children, roughly the visible items, while
            // itemCount is the adapter's full size.
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager.itemCount
            var firstVisibleItemPosition = 0

            when (layoutManager) {
                is StaggeredGridLayoutManager -> {
                    // With no children the position stays 0; otherwise the first span's first
                    // visible position is used.
                    if (layoutManager.childCount > 0) {
                        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null)[0]
                    }
                }
                is LinearLayoutManager -> {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                }
                else -> throw IllegalStateException("LayoutManager needs to subclass LinearLayoutManager or StaggeredGridLayoutManager")
            }

            // Example: 10 items, 4 visible and the first visible at index 6 gives 4 + 6 >= 10, so
            // a load is tried. A negative position, as an empty list reports, skips it. Repeated
            // scroll events are absorbed by loadNextPage's own checks.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadNextPage()
            }
        }
    }

    /**
     * Runs the block with this fragment as receiver and returns the fragment for chaining.
     */
    fun initializeListFragment(init: ListFragment<T>.() -> Unit): ListFragment<T> {
        init()
        return this
    }

    /***********************************************************************************************
     * Interaction Setters
     *
     * ********************************************************************************************/

    fun withTitle(titleRes: Int) : ListFragment<T> {
        // The title is applied only in onViewCreated, so this must be called before the view is
        // created.
        mTitleStringRes=titleRes
        mShowTitle = true
        return this
    }

    /**
     * The style has effect only if withTitle was also called.
     */
    fun withTitleStyle(@StyleRes style: Int = ir.belvivia.inet.R.style.AppTheme_TextAppearance_Body1_Grey) : ListFragment<T> {
        mTitleStyleRes = style
        return this
    }

    fun disableEmptyMessage(): ListFragment<T> {
        mEnableEmptyMessage = false
        return this
    }

    fun withCustomTag(tag: String): ListFragment<T> {
        mCustomTag = tag
        return this
    }

    /***********************************************************************************************
     * Behavior Setters
     *
     * ********************************************************************************************/

    fun layoutMode(mode: Int): ListFragment<T> {
        mListLayoutMode = mode
        return this
    }

    /***********************************************************************************************
     * Data Setters
     *
     * ********************************************************************************************/

    fun pageSize(size: Int): ListFragment<T> {
        // Used for the first request in onCreate and every later one, so it should be set before
        // onCreate.
        mPageSize = size
        return this
    }

    fun listAdapter(adapter: BaseAdapter<T, *>): ListFragment<T> {
        // Must be set before onCreate for a preloaded first page to reach it, and before
        // onViewCreated to be attached to the list.
        mAdapter = adapter
        return this
    }

    /***********************************************************************************************
     * Theme Setters
     *
     * ********************************************************************************************/

    fun emptyMessageStringRes(@StringRes resourceId: Int): ListFragment<T> {
        mEmptyListMessage = resourceId
        return this
    }

    fun itemDecoration(decoration: RecyclerView.ItemDecoration): ListFragment<T> {
        mItemDecoration = decoration
        return this
    }

    /***********************************************************************************************
     * Layout Setters
     *
     * ********************************************************************************************/

    fun hasScrollableParent(has: Boolean): ListFragment<T> {
        mHasScrollableParent = has
        return this
    }

    fun viewWidth(width: Int = ViewGroup.LayoutParams.MATCH_PARENT): ListFragment<T> {
        mViewWidth = width
        return this
    }

    fun viewHeight(height: Int): ListFragment<T> {
        mViewHeight = height
        return this
    }

    /***********************************************************************************************
     * List Fragment Setters
     *
     * ********************************************************************************************/

    fun withCenteredProgressBar(has: Boolean): ListFragment<T> {
        mWithCenteredProgressBar = has
        return this
    }

    fun pageableObservableProvider(providerFunction: (page: Int, size: Int) -> Observable<PagedList<T>>): ListFragment<T> {
        // Replacing the provider after onCreate affects only later pages and refreshes.
        mPageableProvider = providerFunction
        return this
    }

    fun withFirstPageOfData(firstPage: PagedList<T>): ListFragment<T> {
        mFirstPageOfData = firstPage
        return this
    }

    fun enableSwipeRefresh(): ListFragment<T> {
        // Read in onViewCreated; without it the swipe gesture stays disabled.
        mSwipeRefreshEnabled = true
        return this
    }

    /***********************************************************************************************
     * Life Cycle Functions
     *
     * ********************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The worker is only started here, not subscribed; onViewCreated finds it by id and
        // subscribes, so results are applied only once a view exists.
        if (mFirstPageOfData == null) { //Should load data from observable
            mIsLastPage = false
            mLastFetchedPage = 0
            val worker = ObservableWorker.create(mPageableProvider(mLastFetchedPage + 1, mPageSize))
            startWorker(worker, dataLoaderWorkerId)
        } else { //data is loaded before and wants to show in first page
            val firstPage: PagedList<T> = mFirstPageOfData!!
            // total is compared as a page count here and in onNext: 0 or 1 means the preloaded
            // page is the only one, while 3 leaves pages 2 and 3 to fetch.
            mIsLastPage = (firstPage.total == 1 || firstPage.total == 0)//Datas are all fetched
            mLastFetchedPage = 1                        //First page contains some data
            // The adapter must already be set for the preloaded items to be shown.
            mAdapter?.initializeData(firstPage.list)    //initialize data of adapter
        }
        Log.d(this::class.java.simpleName,"onCreate() called.$mCustomTag")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val containing = inflater.inflate(R.layout.mushtudroid_fragment_list, container, false) as ViewGroup
        var root:View
        if (mHasScrollableParent) {
            // Only the inflated layout's child at index 1 is returned; the other children of the
            // inflated container are dropped.
            root = containing.getChildAt(1)
            containing.removeViewAt(1) //Detach the inner layout so it can be returned as the root view
            (root.layoutParams).width = mViewWidth
            (root.layoutParams).height = mViewHeight
            //init progress bar in onViewCreated
        } else {
            // The whole inflated layout is returned, with the configured width and height written
            // into its layout params.
            root= containing
            (root.layoutParams).width = mViewWidth
            (root.layoutParams).height = mViewHeight
        }
        return root
    }

    /**
     * View-bound references are dropped because the fragment can outlive its view; the adapter,
     * the paging state and the click and error listeners a caller set are kept for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mListView = null
        mBottomProgressBar = null
        mSwipeRefreshLayout=null
        mTitleTextView=null
        mDataLoadingListener = null
        //To remove listener reference in adapter objects
        mAdapter?.removeOnClickActionListener()
        Log.d(this::class.java.simpleName,"onDestroyView() $mCustomTag")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListView = view.findViewById(R.id.listView)
        mBottomProgressBar = view.findViewById(R.id.bottomProgressBar)
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // Refresh gestures stay disabled unless enableSwipeRefresh was called.
        mSwipeRefreshLayout?.isEnabled = mSwipeRefreshEnabled
        if(mSwipeRefreshEnabled){
            // A refresh resets paging to page 1 and clears the current items, all but an inserted
            // header, before requesting again.
            mSwipeRefreshLayout?.setOnRefreshListener{
                mIsLastPage = false
                mLastFetchedPage = 0
                // Clearing the subList removes that range from the backing list. Example: with a
                // header and 11 entries, indices 1 to 10 are removed and the header stays.
                mAdapter?.dataCollection?.run { subList(if ((mAdapter as? AdapterWithHeader<*>)?.mHeaderItemInserted == true) 1 else 0, size).clear() }
                mAdapter?.notifyDataSetChanged()
                // The new worker is registered under the same id and subscribed at once, because
                // the view already exists.
                val worker = ObservableWorker.create(mPageableProvider(mLastFetchedPage + 1, mPageSize))
                startWorker(worker, dataLoaderWorkerId)
                subscribeToWorker(worker)
            }
        }
        // Each new view gets its own ListView, so the decoration is added once per view.
        mItemDecoration?.let { mListView?.addItemDecoration(mItemDecoration!!)}

        // An unknown mode leaves the layout manager unset here. Grid managers extend
        // LinearLayoutManager, so every mode listed passes the scroll listener's type check.
        when(mListLayoutMode){
            LIST_LAYOUT_MODE_HORIZONTAL -> mListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            LIST_LAYOUT_MODE_VERTICAL -> mListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            LIST_LAYOUT_MODE_GRID_VERTICAL -> mListView?.layoutManager = GridLayoutManager(context, mGridSpanCount, GridLayoutManager.VERTICAL, false)
            LIST_LAYOUT_MODE_GRID_HORIZONTAL -> mListView?.layoutManager = GridLayoutManager(context, mGridSpanCount, GridLayoutManager.HORIZONTAL, false)
            LIST_LAYOUT_MODE_GRID_STAGGERED_VERTICAL -> mListView?.layoutManager = StaggeredGridLayoutManager(mGridSpanCount, StaggeredGridLayoutManager.VERTICAL)
            LIST_LAYOUT_MODE_GRID_STAGGERED_HORIZONTAL -> mListView?.layoutManager = StaggeredGridLayoutManager(mGridSpanCount, StaggeredGridLayoutManager.HORIZONTAL)
        }



        // Automatic paging and nested scrolling apply only when the list scrolls on its own.
        if (!mHasScrollableParent) {
            mListView?.recyclerView?.addOnScrollListener(mScrollListener)
            mListView?.setRecyclerViewNestedScrollEnabled(true)
        } else{
            mListView?.setRecyclerViewNestedScrollEnabled(false)
        }

        mListView?.setEmptyText(mEmptyListMessage)
        mListView?.supportEmptyView = mEnableEmptyMessage
        mListView?.emptyCheck()
        mListView?.enableProgress(mWithCenteredProgressBar)

        // An adapter that is already empty hides the whole fragment view before any load finishes.
        if(mAdapter?.itemCount==0 && mInvisibleOnEmpty){
            this.view?.visibility=GONE
        }

        if (mAdapter != null) {
            mListView?.adapter = mAdapter
        }


        // Picks up the worker started in onCreate, by a refresh or by loadNextPage if it is still
        // registered; when none is registered, nothing is subscribed.
        val workerById = WorkersContainer.getObservableWorker<PagedList<T>>(dataLoaderWorkerId)
        workerById?.let {
            Log.d(this::class.java.simpleName,"worker founded try to subscribe $mCustomTag")
            subscribeToWorker(it)
        }

        // Registered again below if a listener provider replaces mClickAction.
        mAdapter?.addOnClickActionListener(mClickAction)


        // The cast is unchecked, so any AdapterWithHeader is treated as holding T.
        val headeredAdapter = mAdapter as? AdapterWithHeader<T>
        headeredAdapter?.let {
            // A header left by an earlier view is removed first so exactly one header sits at
            // index 0. Example: 5 items including an old header stay 5 items after the swap.
            if (headeredAdapter.mHeaderItemInserted && headeredAdapter.itemCount - 1 >= 0) {
                headeredAdapter.dataCollection.removeAt(0)
            }
            // Class.newInstance needs an accessible no-argument constructor on the data class and
            // throws otherwise.
            val headerModelInstance: T = headeredAdapter.getDataClass().newInstance()
            headeredAdapter.dataCollection.add(0, headerModelInstance)
            headeredAdapter.mHeaderItemInserted = true
            headeredAdapter.notifyItemInserted(0)
        }

        // The title is shown only when withTitle set a string resource.
        if(mShowTitle && mTitleStringRes!=null) {
            mTitleTextView = view.findViewById(R.id.sectionTitleTextView)
            mTitleTextView?.text=getString(mTitleStringRes!!)
            if(mTitleStyleRes!=null){
                // The single-argument setTextAppearance exists from API 23; older versions need
                // the Context overload.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                    mTitleTextView?.setTextAppearance(mTitleStyleRes!!)
                } else{
                    mTitleTextView?.setTextAppearance(context!!, mTitleStyleRes!!)
                }

            }
            mTitleTextView?.visibility=VISIBLE
        }

        val parent = parentFragment
        // A parent fragment that provides listeners takes precedence over the host context.
        // Provided values overwrite ones set directly, including with null, except the click
        // action, which falls back to a no-op.
        if(parent is ListFragmentListenersProvider){
            mClickAction = parent.provideItemClickListener(mCustomTag)?:{}
            mUnauthorizedErrorListener = parent.provideUnauthorizedErrorListener(mCustomTag)
            mNetworkErrorListener = parent.provideNetworkErrorListener(mCustomTag)
            mOtherErrorsListener = parent.provideOtherErrorsListener(mCustomTag)
            mDataLoadingListener = parent.provideDataLoadingListener(mCustomTag)
            // Re-registered because the registration above used the click action that was just
            // replaced.
            mAdapter?.addOnClickActionListener(mClickAction)
        } else{
            val contextParent = context
            if(contextParent is ListFragmentListenersProvider){
                mClickAction = contextParent.provideItemClickListener(mCustomTag)?:{}
                mUnauthorizedErrorListener = contextParent.provideUnauthorizedErrorListener(mCustomTag)
                mNetworkErrorListener = contextParent.provideNetworkErrorListener(mCustomTag)
                mOtherErrorsListener = contextParent.provideOtherErrorsListener(mCustomTag)
                mDataLoadingListener = contextParent.provideDataLoadingListener(mCustomTag)
                mAdapter?.addOnClickActionListener(mClickAction)
            }
        }


        Log.d(this::class.java.simpleName,"onViewCreated() $mCustomTag")
    }

    /**
     * The centered spinner shows only for page 1 and not during a swipe refresh, which has its own
     * indicator. The bottom bar shows only for later pages in lists that are not horizontal and
     * have no scrollable parent.
     */
    internal fun subscribeToWorker(worker: ObservableWorker<PagedList<T>>) {
        val isRefreshing = mSwipeRefreshLayout?.isRefreshing?:false
        if( (mLastFetchedPage==0)  && mWithCenteredProgressBar && !isRefreshing ){
            mListView?.showProgress()
        }
        if( (mLastFetchedPage>0) && (mListLayoutMode!= LIST_LAYOUT_MODE_HORIZONTAL) && (!mHasScrollableParent)){
            mBottomProgressBar?.visibility = VISIBLE
        }

        worker.subscribe(
            ObservableWorker.createCallback {
                setOnNext {
                    // Items are appended; a refresh has already cleared the old ones.
                    mAdapter?.addAll(it.list)
                    if(mInvisibleOnEmpty) {
                        view?.visibility= if (mAdapter?.itemCount==0) GONE else VISIBLE
                    }
                    // mLastFetchedPage is not yet incremented here, hence the + 1. Example: after
                    // 2 pages, page 3 arrives with total 3, so it is the last page; a total of 0
                    // or less ends paging too.
                    mIsLastPage= (it.total <= 0 || it.total == (mLastFetchedPage + 1)) //Datas are all fetched
                    Log.d("ListFragment","onNext called. $mCustomTag")
                }
                setOnComplete {
                    // Removing the worker from the container lets the next loadNextPage pass its
                    // workerExist check.
                    stopWorker(dataLoaderWorkerId)
                    // The counter advances only on completion, so a failed page is not counted and
                    // the same page is requested again later.
                    mLastFetchedPage++
                    mListView?.hideProgress()
                    mBottomProgressBar?.visibility = GONE

                    mDataLoadingListener?.invoke()
                    mSwipeRefreshLayout?.isRefreshing=false
                    Log.d("ListFragment","onComplete called. $mCustomTag")
                }
                // Clears the worker and every progress indicator without touching the paging
                // counters.
                onErrorDoFirst = fun(throwable: Throwable) {
                    (throwable as java.lang.Throwable).printStackTrace()
                    stopWorker(dataLoaderWorkerId)
                    mListView?.hideProgress()
                    mBottomProgressBar?.visibility = GONE
                    mDataLoadingListener?.invoke()
                    mSwipeRefreshLayout?.isRefreshing=false
                    Log.d("ListFragment","onError called. $mCustomTag")

                }
                // The listener gets the fixed string "load".
                onUnauthorizedError = {
                    mUnauthorizedErrorListener?.invoke("load")
                }
                onIOError = {
                    mNetworkErrorListener?.invoke {
                        // The failed worker was stopped in onErrorDoFirst, so retrying requests the
                        // same page number again with a new worker.
                        loadNextPage()
                    }
                }
                onOtherErrors = {
                    mOtherErrorsListener?.invoke("load")
                }

            })
    }


    /***********************************************************************************************
     * Utility Functions
     *
     * ********************************************************************************************/
    fun loadNextPage(showBottomProgress:Boolean= false): Boolean {
        // Returns false while a worker under this id exists or after the last page; true once a
        // new request has started.
        if (workerExist(dataLoaderWorkerId) || mIsLastPage) {
            return false
        }
        val worker = ObservableWorker.create(mPageableProvider(mLastFetchedPage + 1, mPageSize))
        startWorker(worker, dataLoaderWorkerId)
        // Shows the bottom bar even in cases where subscribeToWorker would not, such as horizontal
        // lists.
        if(showBottomProgress){
            mBottomProgressBar?.visibility = VISIBLE
        }

        subscribeToWorker(worker)
        return true
    }

    fun addNewItemToAdapter(model:T){
        // New items go to the top of the list, or just below the header when the adapter has one.
        if(mAdapter !is AdapterWithHeader<*>){
            mAdapter?.insert(model,0)
        }  else{
            mAdapter?.insert(model,1)
        }
    }

    companion object {
        /**
         * Values accepted by layoutMode and read in onViewCreated.
         */
        const val LIST_LAYOUT_MODE_HORIZONTAL =1
        const val LIST_LAYOUT_MODE_VERTICAL =2
        const val LIST_LAYOUT_MODE_GRID_VERTICAL =3
        const val LIST_LAYOUT_MODE_GRID_HORIZONTAL =4
        const val LIST_LAYOUT_MODE_GRID_STAGGERED_VERTICAL =5
        const val LIST_LAYOUT_MODE_GRID_STAGGERED_HORIZONTAL =6
    }

}
