/*
 * Binds Channel items into rows built by a pluggable holder factory, loads each logo with Picasso
 * and relays row taps to an optional listener. The no-argument constructor supplies a factory for
 * the small channel layout.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.squareup.picasso.Picasso
import io.belvivia.inet.model.Channel
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.ChannelItemHolder

class ChannelAdapter(private val holderCreator: (ViewGroup, LayoutInflater) -> ChannelItemHolder) : BaseAdapter<Channel, RecyclerView.ViewHolder>() {

    constructor() : this({ parent, inflater -> ChannelItemHolder(inflater.inflate(R.layout.recycler_item_channel_small, parent, false)) })

    var mClickActionListener: ((channel: Channel) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int) {
        val channelHolder = holder as ChannelItemHolder?
        val data = getData(i)

        val context = channelHolder?.itemView?.context
        val channelImageView = channelHolder?.channelImageView
        // The logo is loaded only when the holder, its image view and its context all exist; fit()
        // sizes the image to the target view.
        if (context != null && channelImageView != null) {
            Picasso.with(context)
                .load(data.logoUrl)
                .fit()
                .noPlaceholder()
                .into(channelImageView)
        }

        channelHolder?.channelNameView?.text = data.name
        channelHolder?.channelVideoCountView?.text = "${data.videos} ویدیو"
        channelHolder?.channelFollowerCountView?.text = "${data.followers} دنبال کننده"

        channelHolder?.itemView?.setOnClickListener {
            // The listener field is read at tap time, so a listener set or cleared after binding
            // still takes effect, while data is the item captured at bind time.
            mClickActionListener?.invoke(data)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        // A null parent throws here, since the factory needs a non-null ViewGroup.
        return holderCreator.invoke(
            group!!,
            LayoutInflater.from(group.context)
        )
    }

    override fun addOnClickActionListener(block: (data: Channel) -> Unit) {
        mClickActionListener = block
    }

    override fun removeOnClickActionListener() {
        mClickActionListener = null
    }

}
