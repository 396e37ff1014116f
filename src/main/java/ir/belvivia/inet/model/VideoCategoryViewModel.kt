/*
 * A VideoCategory that a SortedListAdapter can diff: the id decides identity and the name decides
 * content.
 */
package ir.belvivia.inet.model

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter

import io.belvivia.inet.model.VideoCategory

class VideoCategoryViewModel : VideoCategory(), SortedListAdapter.ViewModel {
    override fun <T : Any?> isSameModelAs(other: T): Boolean {
        // Any argument that is not a VideoCategory compares as a different item.
        if (other is VideoCategory)
            return this.id == other.id
        return false
    }

    override fun <T : Any?> isContentTheSameAs(other: T): Boolean {
        if (other is VideoCategory)
            // Two null names count as the same content.
            return this.name == other.name || (this.name == null && other.name == null)
        return false
    }
}
