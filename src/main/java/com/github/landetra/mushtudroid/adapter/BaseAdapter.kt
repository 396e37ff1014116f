/*
 * Keeps a mutable list behind a RecyclerView adapter and follows each change with the matching
 * notify call, so the view keeps in step with the data. getItemCount is final and always equals
 * the list size, so every position here is a list index. Each method that changes the list does so
 * before it notifies.
 */
package com.github.landetra.mushtudroid.adapter

import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<D, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val dataCollection: MutableList<D> = mutableListOf()

    /**
     * Empty defaults; subclasses that handle clicks override both listener methods.
     */
    open fun addOnClickActionListener(block: (D) -> Unit) {

    }

    open fun removeOnClickActionListener() {

    }


    fun insert(data: D, position: Int) {
        dataCollection.add(position, data)
        this.notifyItemInserted(position)
    }

    fun add(data: D) {
        dataCollection.add(data)
        // itemCount is read after the add, so with 3 items already present the new item is at
        // position 3.
        notifyItemInserted(itemCount - 1)
    }

    fun initializeData(items: Iterable<D>) {
        dataCollection.clear()
        dataCollection.addAll(items)
        notifyDataSetChanged()
    }


    fun addAll(items: Iterable<D>) {
        // An empty adapter gets a full refresh instead of a range insert.
        if (itemCount == 0) {
            dataCollection.addAll(items)
            notifyDataSetChanged()
        } else {
            val startPosition = itemCount
            dataCollection.addAll(items)
            notifyItemRangeInserted(startPosition, items.count())
        }
    }


    fun getData(position: Int): D {
        return dataCollection[position]
    }

    final override fun getItemCount(): Int {
        return dataCollection.size
    }

    fun indexOfFirst(predicate: (D) -> Boolean): Int =
            dataCollection.indexOfFirst(predicate)

    fun removeData(position: Int) {
        // Out-of-range positions are ignored rather than throwing; with 2 items, position 2 does
        // nothing.
        if (position >= 0 && itemCount - 1 >= position) {
            dataCollection.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun updateData(d: D, position: Int) {
        if (position >= 0 && itemCount - 1 >= position) {
            dataCollection[position] = d
            notifyItemChanged(position)
        }
    }

    /**
     * Only the first match is replaced; if nothing matches, the list and view stay unchanged.
     */
    fun updateData(d: D, predicate: (D) -> Boolean) {
        val position = dataCollection.indexOfFirst(predicate)
        if (position >= 0) {
            dataCollection[position] = d
            notifyItemChanged(position)
        }
    }

    fun findData(predicate: (D) -> Boolean): D? = dataCollection.firstOrNull(predicate)
}
