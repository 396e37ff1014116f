/*
 * View holder for one download row, made only through the factory, which inflates the row layout.
 * Building the holder finds the row's views and creates a popup of download actions anchored on
 * the menu button, and tapping that button shows the popup. The popup is public, so code outside
 * this class can reach its menu.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import ir.belvivia.inet.R

class DownloadTaskItemHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    val txtVideoOwnerName = view.findViewById<TextView>(R.id.txtVideoOwnerName)
    val title = view.findViewById<TextView>(R.id.txtVideoTitle)
    val poster = view.findViewById<ImageView>(R.id.imgVideoPoster)
    val progress = view.findViewById<ProgressBar>(R.id.downloadProgress)
    val txtStatus = view.findViewById<TextView>(R.id.txtDownloadStatus)
    val txtProgress = view.findViewById<TextView>(R.id.txtDownloadProgress)

    private val btnPopupMenu = view.findViewById<ImageView>(R.id.btnPopupMenu)
    /**
     * Declared before init, so it exists when init inflates the menu into it.
     */
    val popup = PopupMenu(btnPopupMenu?.context, btnPopupMenu)

    init {
        popup.inflate(R.menu.menu_popup_download_actions)
        btnPopupMenu?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                popup.show()
            }
        })
    }

    companion object Factory {
        /**
         * attachToRoot is false because RecyclerView adds the row itself.
         */
        fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
                DownloadTaskItemHolder(inflater.inflate(R.layout.recycler_item_download, parent, false))
    }
}
