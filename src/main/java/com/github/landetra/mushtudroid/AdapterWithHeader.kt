/*
 * Shows an optional header row at position 0 ahead of content rows, and subclasses supply a view
 * holder for each kind. getItemViewType picks the type from the position and mHeaderItemInserted,
 * and the final create and bind methods pass each row to the matching abstract hook.
 */
package com.github.landetra.mushtudroid

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.github.landetra.mushtudroid.adapter.BaseAdapter

abstract class AdapterWithHeader<D> : BaseAdapter<D, RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_CONTENT = 1
    private var VIEW_TYPE_HEADER = 0


    /*usage of header row can be not always, this flag indicate whether header view is present*/
    var mHeaderItemInserted: Boolean = false

    abstract fun getDataClass(): Class<D>

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder


    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> onCreateHeaderViewHolder(parent)

            else -> onCreateContentViewHolder(parent)

        }

    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Header holders are never bound here, so header content must be set when the holder
            // is created.
            VIEW_TYPE_HEADER -> {
            }
            else -> {
                // position is passed on unchanged, so it includes the header row when one is
                // shown.
                onBindContentViewHolder(holder, position)
            }
        }
    }

    final override fun getItemViewType(position: Int): Int {
        // With the flag set, position 0 is the header and 1 is content; with it clear, position 0
        // is content.
        return if (position == 0 && mHeaderItemInserted)
            VIEW_TYPE_HEADER
        else
            VIEW_TYPE_CONTENT
    }


}
