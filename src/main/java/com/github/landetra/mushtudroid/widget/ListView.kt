/*
 * Compound view that inflates a RecyclerView, an empty-text label and a ProgressLayout into a
 * CoordinatorLayout and keeps the label's visibility in step with them. XML attributes decide
 * whether progress and the empty view are used and what the empty text is; init then shows the
 * progress layout. Callers set the adapter through the adapter property so an observer tracks
 * item-count changes, and call hideProgress once data arrives, after which emptyCheck shows the
 * label if the list is empty. Attach and detach register and unregister that observer.
 */
package com.github.landetra.mushtudroid.widget

import android.content.Context
import android.os.Build
import android.support.annotation.StringRes
import android.support.annotation.StyleRes
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.github.landetra.mushtudroid.R

class ListView : CoordinatorLayout {

    val recyclerView: RecyclerView
    private val progressLayout: ProgressLayout
    private val emptyTextView: TextView
    var supportEmptyView = true
    /**
     * Records whether observer sits on the current adapter so onAttachedToWindow does not register
     * it a second time.
     */
    private var adapterObserverRegistered: Boolean = false
    private var emptyText: String = ""
    /**
     * When false, emptyCheck ignores the progress layout and showProgress and hideProgress do
     * nothing.
     */
    private var progressEnabled: Boolean = true

    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            emptyCheck()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            emptyCheck()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            emptyCheck()
        }
    }

    /**
     * This constructor does not call init, so the label keeps the layout's text and the progress
     * layout stays hidden.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_list_view, this)

        // The inflated layout must contain these ids; otherwise the !! throws during construction.
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyTextView = findViewById<TextView>(R.id.emptyTextView)!!
        progressLayout = findViewById<ProgressLayout>(R.id.progressLayout)!!
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_list_view, this)

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyTextView = findViewById<TextView>(R.id.emptyTextView)!!
        progressLayout = findViewById<ProgressLayout>(R.id.progressLayout)!!

        init(attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_list_view, this)

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyTextView = findViewById<TextView>(R.id.emptyTextView)!!
        progressLayout = findViewById<ProgressLayout>(R.id.progressLayout)!!
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ListView, 0, 0)
        try {
            progressEnabled = ta.getBoolean(R.styleable.ListView_enableProgressBar, true)
            supportEmptyView = ta.getBoolean(R.styleable.ListView_supportEmptyView, true)
            // Falls back to a built-in text when the attribute is absent; exceptions while reading
            // are swallowed so the defaults stay.
            emptyText = ta.getString(R.styleable.ListView_emptyText) ?: "لیست خالی است."
        } catch (e: Exception) {

        } finally {
            ta.recycle()
        }

        emptyTextView.text = emptyText
        // showProgress re-checks after making progress visible, so the label ends hidden while
        // progress shows.
        emptyCheck()
        showProgress()
    }

    var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>?
        get() = recyclerView.adapter
        set(adapter) {

        // The flag is set to true even when the new adapter is null, so a later attach will not
        // register on an adapter assigned directly to recyclerView.
        val oldAdapter = recyclerView.adapter
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(observer)
        recyclerView.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        adapterObserverRegistered = true
        emptyCheck()
    }


    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Covers re-attachment after onDetachedFromWindow, when the same adapter is still set.
        if (!adapterObserverRegistered && recyclerView.adapter != null) {
            recyclerView.adapter?.registerAdapterDataObserver(this.observer)
            adapterObserverRegistered = true
            emptyCheck()
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The adapter holds the observer, which references this view, so it is removed on detach.
        recyclerView.adapter?.unregisterAdapterDataObserver(observer)
        adapterObserverRegistered = false
    }

    var layoutManager: RecyclerView.LayoutManager?
        get() = recyclerView.layoutManager
        set(layoutManager) {
            recyclerView.layoutManager = layoutManager
        }

    /**
     * Null decorations are ignored instead of being passed on.
     */
    fun addItemDecoration(decoration: RecyclerView.ItemDecoration?) {
        if (decoration != null)
            recyclerView.addItemDecoration(decoration)
    }

    fun setRecyclerViewNestedScrollEnabled(enabled: Boolean) {
        recyclerView.isNestedScrollingEnabled = enabled
    }

    fun showProgress() {
        if (progressEnabled) {
            progressLayout.showProgress()
            emptyCheck()
        }
    }

    fun hideProgress() {
        if (progressEnabled) {
            progressLayout.visibility = View.GONE
            emptyCheck()
        }
    }

    fun setEmptyTextAppearance(@StyleRes style: Int) {

        // setTextAppearance(int) exists only from API 23; older versions need the Context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            emptyTextView.setTextAppearance(style)
        else
            emptyTextView.setTextAppearance(context , style)
    }

    fun setEmptyText(@StringRes stringRes: Int) {
        emptyTextView.text = context.getString(stringRes)
    }

    fun setEmptyText(text: String) {
        emptyTextView.text = text
    }

    /**
     * The label shows only when progress is disabled or its layout is not VISIBLE, empty support
     * is on, and the adapter is null or has 0 items. For example, visible progress with 0 items
     * keeps it GONE.
     */
    fun emptyCheck() {
        if (!progressEnabled || progressLayout.visibility != View.VISIBLE) {
            emptyTextView.visibility = View.GONE
            if (supportEmptyView && (recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0)) {
                emptyTextView.visibility = View.VISIBLE
            }
        } else {
            emptyTextView.visibility = View.GONE
        }

    }

    /**
     * ProgressBar را فعال یا غیر فعال میکند
     *
     * @param enableProgress true یا False
     */
    fun enableProgress(enableProgress: Boolean) {
        // Disabling hides the progress layout at once; enabling leaves it hidden until
        // showProgress is called.
        this.progressEnabled = enableProgress
        if (!enableProgress) {
            progressLayout.visibility = View.GONE
            emptyCheck()
        }
    }
}
