/*
 * View holder for one upload row that keeps its progress, thumbnail and text views and links a
 * popup of upload actions to the menu button. The popup is created and its menu inflated when the
 * holder is built, so a tap only has to show it.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import ir.belvivia.inet.R

class UploadViewHolder(view: View?) : RecyclerView.ViewHolder(view) {

    val progressBar = view?.findViewById<ProgressBar>(R.id.uploadProgress)
    val ivVideoThumbnail = view?.findViewById<ImageView>(R.id.imgVideoPoster)
    val txtUploadProgress = view?.findViewById<TextView>(R.id.txtUploadProgress)
    val txtUploadStatus = view?.findViewById<TextView>(R.id.txtUploadStatus)
    val txtVideoTitle = view?.findViewById<TextView>(R.id.txtVideoTitle)
    val txtVideoChannelOrOwner = view?.findViewById<TextView>(R.id.txtVideoChannelOrOwner)
    val btnPopupMenu = view?.findViewById<View>(R.id.btnPopupMenu)
    val popup = PopupMenu(btnPopupMenu?.context, btnPopupMenu)

    init {
        // The menu is inflated once per holder, and because holders are reused it is not rebuilt
        // on each bind.
        popup.inflate(R.menu.menu_popup_upload_actions)
        btnPopupMenu?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                popup.show()

            }
        })
    }

    companion object Factory {

    }
}
