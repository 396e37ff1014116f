/*
 * Shows VideoCategoryViewModel items in a sorted list, each as a single text row holding the
 * category name. The adapter itself is the click listener for every row. It identifies the tapped
 * item from the view's tag, which performBind sets to the bound model. Clicks are forwarded to
 * itemClickListener.
 */
package ir.belvivia.inet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter

import io.belvivia.inet.model.VideoCategory

import ir.belvivia.inet.model.VideoCategoryViewModel

import java.util.Comparator

/**
 * generic category adapter, given [comparator] and [itemClickListener]
 */
class VideoCategoryAdapter(context: Context,
                           comparator: Comparator<VideoCategoryViewModel>,
                           private val itemClickListener: ItemClickListener<VideoCategoryViewModel>
) : SortedListAdapter<VideoCategoryViewModel>(context, VideoCategoryViewModel::class.java, comparator), View.OnClickListener {


    /**
     * The tag is the same object that was passed to performBind, so the cast matches the bound
     * model.
     */
    override fun onClick(v: View?) {
        itemClickListener?.onItemClick(v?.tag as VideoCategoryViewModel)
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, viewType: Int): SortedListAdapter.ViewHolder<out VideoCategoryViewModel> {
        val view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        // One listener is shared by all rows, which is why rows are told apart by their tag rather
        // than their position.
        view.setOnClickListener(this)
        return CategoryHolder(view)
    }


    inner class CategoryHolder(view: View) : SortedListAdapter.ViewHolder<VideoCategoryViewModel>(view) {
        private val txtDisplayName = view.findViewById<TextView>(android.R.id.text1)

        /**
         * Every model in the list must also be a VideoCategory instance, or this cast fails during
         * binding.
         */
        override fun performBind(viewModel: VideoCategoryViewModel) {
            val category = viewModel as VideoCategory
            itemView.tag = category
            txtDisplayName?.text = category.name

        }

    }


}
