/*
 * Fills expandable advertised-video rows from AdvertisedVideo data and forwards poster taps to a
 * listener that callers set or reset through the add and remove methods.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import io.belvivia.inet.model.AdvertisedVideo
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.AdvertisedVideoItemHolder

class AdvertisedVideoAdapter: BaseAdapter<AdvertisedVideo, RecyclerView.ViewHolder>() {

    /**
     * Defaults to a no-op rather than null, so taps can call it without a check.
     */
    var clickListener: (video: AdvertisedVideo) -> Unit = {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int) {
        val realHolder = holder as AdvertisedVideoItemHolder?
        realHolder?.let {
            val data = getData(i)
            realHolder.txtAds?.text = data.ads.toString()
            realHolder.txtSettlementPrice?.text = "${data.settlementPrice} تومان "
            realHolder.txtUnpaidAds?.text = data.unpaidAds.toString()
            realHolder.txtVideoTitle?.text = data.videoTitle
            realHolder.videoImageUrl = data.posterPath
            // The ad count is written twice, plain in txtAds and with a label in txtAdsCollapsed.
            realHolder.txtAdsCollapsed?.text = "${data.ads} تبلیغ"
            realHolder.videoTitle = data.videoTitle
        }
        realHolder?.imgVideoPoster?.setOnClickListener {
            // Looks the item up by the holder's adapterPosition at tap time instead of the bound
            // index i, so a row that has moved since binding reports its present item.
            clickListener.invoke(getData(realHolder.adapterPosition))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return AdvertisedVideoItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_advertised_video_expandable, parent, false)
        )
    }

    override fun addOnClickActionListener(block: (data: AdvertisedVideo) -> Unit) {
        clickListener = block
    }

    override fun removeOnClickActionListener() {
        clickListener = {}
    }

}
