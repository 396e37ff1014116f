/*
 * Abstract RecyclerView view holder that declares a collapsed or expanded state enum but holds no
 * state itself.
 */
package com.github.landetra.mushtudroid.widget.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ExpandableViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    enum class State {
        COLLAPSED,
        EXPANDED
    }
}
