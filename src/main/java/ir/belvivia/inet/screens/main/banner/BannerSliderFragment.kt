/*
 * Shows a horizontal, one-banner-at-a-time strip of ad banners that moves to the next banner every
 * five seconds and opens a banner's link with an ACTION_VIEW intent when it is tapped. Banners
 * placed in bannerList before onCreate are copied once into the private Adapter. The RecyclerView
 * built in onCreateView gets its layout manager, adapter and snap helper in onViewCreated. A
 * shared interval is connected in onResume and disconnected in onPause and onDestroy, and each
 * tick scrolls forward or wraps to the start.
 */
package ir.belvivia.inet.screens.main.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.extensions.reactivex.subscribeBy
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.AdsBanner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseFragment

import java.util.concurrent.TimeUnit

class BannerSliderFragment : BaseFragment(),
        ItemClickListener<AdsBanner>
{
    companion object Factory

    private var counterDisposable : Disposable? = null
    /**
     * publish() makes the interval connectable, so nothing ticks until connect() is called in
     * onResume, and disposing that connection stops the ticks.
     */
    private val counter = Observable.interval(5, TimeUnit.SECONDS)
            .publish()

    /**
     * Read only in onCreate, so banners added after that never reach the adapter.
     */
    val bannerList : MutableList<AdsBanner> = mutableListOf()
    private val disposables = CompositeDisposable()

    private lateinit var snapHelper : PagerSnapHelper
    lateinit var bannersRecyclerView : RecyclerView
    private lateinit var adapter : Adapter

    override fun onItemClick(banner: AdsBanner)
    {
        activity?.let()
        { currentContext ->
            banner.navigateUrl?.let()
            { navigationUrl ->
                try
                {
                    val intent : Intent
                    if (navigationUrl.startsWith("https://") || navigationUrl.startsWith("http://"))
                    {
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl))
                    }
                    else
                    {
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://$navigationUrl"))
                    }
                    currentContext.startActivity(intent)
                }
                catch (exception : Exception)
                {
                    // A failure here, such as no activity able to handle the intent, is only
                    // printed and the tap does nothing.
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun disposeCounter()
    {
        // The check is true both when there is no connection and when it is already disposed, so
        // either case just clears the field.
        if (counterDisposable?.isDisposed != false)
        {
            counterDisposable = null
            return
        }

        counterDisposable?.dispose()
        counterDisposable = null
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // The tick subscriber touches bannersRecyclerView, so it is dropped with the view; clear()
        // keeps the composite usable for the next onResume.
        disposables.clear()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        disposeCounter()
    }

    override fun onPause()
    {
        super.onPause()
        disposeCounter()
    }

    override fun onResume()
    {
        super.onResume()
        // Dropping any earlier connection first keeps at most one running interval, and the first
        // tick comes five seconds after connect(), so the subscriber below still receives it.
        disposeCounter()
        counterDisposable = counter.connect()
        disposables.add(counter.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy()
                {
                    // Advance to the next banner on every tick, wrapping back to the first one
                    val linearLayoutManager = (bannersRecyclerView.layoutManager as LinearLayoutManager)
                    val itemCount = linearLayoutManager.itemCount
                    if (itemCount > 0)
                    {
                        val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        // With 3 items, position 1 scrolls to 2, while position 2 (the last) or -1
                        // (no item fully visible) jumps back to 0.
                        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < itemCount-1)
                        {
                            linearLayoutManager.scrollToPosition(firstVisibleItemPosition + 1)
                        }
                        else
                        {
                            linearLayoutManager.scrollToPosition(0)
                        }
                    }
                })
    }

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The adapter is made once per fragment instance, so onViewCreated can reattach it after
        // the view is recreated.
        adapter = Adapter(this)
        adapter.dataItems.addAll(bannerList)
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        bannersRecyclerView = RecyclerView(activity as Context)
        return bannersRecyclerView
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        bannersRecyclerView.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.HORIZONTAL, false)
        bannersRecyclerView.adapter = adapter

        // Makes a swipe settle on exactly one banner; the automatic scrollToPosition calls jump
        // without animation.
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(bannersRecyclerView)
    }

    private class Adapter(val itemClickListener : ItemClickListener<AdsBanner>? = null,
                          val dataItems : MutableList<AdsBanner> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
    {
        override fun onCreateViewHolder(parent : ViewGroup?, viewType : Int) : RecyclerView.ViewHolder
        {
            // The parent must not be null here, or this throws.
            return AdsBannerItemHolder.new(LayoutInflater.from(parent!!.context), parent)
        }

        override fun onBindViewHolder(holder : RecyclerView.ViewHolder?, position : Int)
        {
            val bannerItemHolder = holder as AdsBannerItemHolder?
            bannerItemHolder?.bannerImage?.let()
            { bannerImage ->
                dataItems[position].bannerImage?.let()
                { bannerImageUrl ->
                    val currentContext = bannerItemHolder.itemView.context
                    Picasso.with(currentContext)
                            .load(bannerImageUrl)
                            .into(bannerImage)
                }
            }
            // The click handler is set again on every bind and reads the banner at the position
            // bound at that time.
            bannerItemHolder?.itemView?.setOnClickListener { itemClickListener?.onItemClick(dataItems[position]) }
        }

        override fun getItemCount() : Int
        {
            return dataItems.count()
        }
    }

    private class AdsBannerItemHolder(itemView : View?) : RecyclerView.ViewHolder(itemView)
    {
        companion object Factory
        {
            fun new(inflater : LayoutInflater, parent : ViewGroup?) : RecyclerView.ViewHolder
            {
                return AdsBannerItemHolder(inflater.inflate(R.layout.recycler_ads_banner, parent, false))
            }
        }

        /**
         * Null when the inflated layout lacks this id, and then binding skips the image load.
         */
        val bannerImage : ImageView? = itemView?.findViewById(R.id.bannerImage)
    }
}
