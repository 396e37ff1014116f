/*
 * RecyclerView that shows a separate empty view while its adapter has no items. The empty view is
 * set directly or looked up on attach from the emptyViewId XML attribute. An adapter data observer
 * re-runs the visibility check on change, insert and remove events, and setAdapter moves that
 * observer from the old adapter to the new one.
 */
package com.github.landetra.mushtudroid.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.github.landetra.mushtudroid.R

open class EmptySupportRecyclerView : RecyclerView {
    var emptyView: View? = null

    /**
     * -1 means no id came from XML, so onAttachedToWindow skips the lookup.
     */
    private var emptyViewId = -1

    var emptySupportEnabled = true

    /**
     * Re-runs emptyCheck after full changes, insertions and removals; range-changed and moved
     * notifications are not handled.
     */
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

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)

    }

    /**
     * The empty view is VISIBLE only when an adapter is set, an empty view exists, support is
     * enabled and itemCount is 0; a missing adapter or disabled support hides it. For example,
     * itemCount 3 gives GONE.
     */
    private fun emptyCheck() {
        val currentAdapter = adapter
        if (currentAdapter != null && emptyView != null && emptySupportEnabled) {
            if (currentAdapter.itemCount > 0) {
                emptyView?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.VISIBLE
            }
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    private fun init(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EmptySupportRecyclerView, 0, 0)
        try {
            emptyViewId = ta.getResourceId(R.styleable.EmptySupportRecyclerView_emptyViewId, -1)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (emptyViewId != -1) {
            // Searches only the parent's subtree, so the empty view must sit under the same
            // parent; if nothing is found, emptyView stays null and the view is never shown.
            emptyView = (parent as? ViewGroup)?.findViewById<View>(emptyViewId)
            emptyCheck()
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = this.adapter
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(observer)
        // Unregistering before super.setAdapter stops the replaced adapter from triggering checks
        // on this view.
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        emptyCheck()
    }


}
