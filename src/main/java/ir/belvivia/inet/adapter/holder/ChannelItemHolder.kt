/*
 * Keeps the image and text views of one channel row, found by id once when the holder is built, so
 * binding code can fill them without searching again; a null root leaves them all null.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ir.belvivia.inet.R

class ChannelItemHolder(root: View?) : RecyclerView.ViewHolder(root) {

    val channelImageView = root?.findViewById<ImageView>(R.id.channelImage)
    val channelNameView = root?.findViewById<TextView>(R.id.txtChannelName)
    val channelVideoCountView = root?.findViewById<TextView>(R.id.txtChannelVideoCount)
    val channelFollowerCountView = root?.findViewById<TextView>(R.id.txtChannelFollowerCount)

    companion object Factory {

    }
}
