/*
 * Row holder for an advertised video that switches between a collapsed and an expanded look when
 * its header is tapped. The state field records which look is showing, and each tap runs the
 * branch for the current state and then flips it. Expanding loads the poster from videoImageUrl
 * and shows the full title on up to three lines. Collapsing clears the poster and cuts the title
 * to 30 characters on one line. Binding code must set videoTitle and videoImageUrl beforehand,
 * because the click handler reads them at tap time.
 */
package ir.belvivia.inet.adapter.holder

import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.github.landetra.mushtudroid.widget.recyclerview.ExpandableViewHolder
import com.squareup.picasso.Picasso

import ir.belvivia.inet.R

class AdvertisedVideoItemHolder(view: View) : ExpandableViewHolder(view) {

    /**
     * Read only when the row expands, and if it is null no poster is loaded.
     */
    var videoImageUrl: String? = null
    val txtVideoTitle = view?.findViewById<TextView>(R.id.txtVideoTitle)
    val txtAds = view?.findViewById<TextView>(R.id.txtAds)
    val txtSettlementPrice = view?.findViewById<TextView>(R.id.txtSettlementPrice)
    val txtUnpaidAds = view?.findViewById<TextView>(R.id.txtUnpaidAds)
    private val divider = view?.findViewById<View>(R.id.divider)
    val imgVideoPoster = view?.findViewById<ImageView>(R.id.imgVideoPoster)

    internal val btnToggle = view?.findViewById<ImageView>(R.id.btnToggle)
    internal val expandedLayout = view?.findViewById<View>(R.id.expandedLayout)

    val txtAdsCollapsed = view?.findViewById<TextView>(R.id.txtAdsCollapsed)

    var videoTitle: String? = ""
    /**
     * Starts collapsed, and only the header click handler changes it.
     */
    var state: State = State.COLLAPSED


    init {
        val txtHeader = itemView?.findViewById<View>(R.id.txtHeader)
        txtHeader?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                when (state) {
                    State.COLLAPSED -> {
                        videoImageUrl?.let {
                            Picasso.with(expandedLayout?.context)
                                    .load(it)
                                    .fit()
                                    .into(imgVideoPoster, null)
                        }

                        btnToggle?.setImageDrawable(btnToggle?.context?.resources?.getDrawable(R.drawable.ic_chevron_up_grey600_24dp))
                        expandedLayout?.visibility = View.VISIBLE
                        setTitleMaxLength(Int.MAX_VALUE)
                        txtVideoTitle?.setMaxLines(3)
                        txtVideoTitle?.setText(videoTitle)
                        txtAdsCollapsed?.visibility = View.GONE

                        state = State.EXPANDED
                    }
                    State.EXPANDED -> {
                        expandedLayout?.visibility = View.GONE
                        // The poster is dropped while the row is hidden and loaded again on the
                        // next expand.
                        imgVideoPoster?.setImageDrawable(null)
                        btnToggle?.setImageDrawable(btnToggle?.context?.resources?.getDrawable(R.drawable.ic_chevron_down_grey600_24dp))
                        setTitleMaxLength(30)
                        txtVideoTitle?.setMaxLines(1)
                        // Setting the text again runs it through the new 30-character
                        // LengthFilter, so a 50-character title shows only its first 30
                        // characters.
                        txtVideoTitle?.setText(videoTitle)
                        txtAdsCollapsed?.visibility = View.VISIBLE

                        state = State.COLLAPSED
                    }
                }
            }
        })
    }

    /**
     * Replaces any existing title filters with this single LengthFilter.
     */
    internal fun setTitleMaxLength(length: Int) {
        var fArray = arrayOfNulls<InputFilter>(1)
        fArray[0] = InputFilter.LengthFilter(length)
        txtVideoTitle?.filters = fArray
    }

    companion object {

    }
}
