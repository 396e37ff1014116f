/*
 * Shows the user's advertised videos in a list, with the total ads, unpaid ads and settlement
 * price, and lets the user send a settlement request. onCreate starts the fetch worker under a
 * fixed id. onViewCreated looks that worker up by the same id and subscribes, so the view is tied
 * to the fetch the fragment started. Each list emission fills the adapter and recomputes the three
 * totals held in fields. Completion writes the totals to the text views and shows the main content
 * in place of the progress layout.
 */
package ir.belvivia.inet.screens.monetization

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.github.landetra.mushtudroid.widget.ListView
import com.github.landetra.mushtudroid.widget.ProgressLayout
import com.github.landetra.mushtudroid.workers.CompletableWorker
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.AdvertisedVideo

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.AdvertisedVideoAdapter
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.play.VideoPlayActivity

class UserAdvertisedVideosFragment : BaseFragment() {
    /**
     * Each id is made once per fragment instance and is reused to start, look up and stop its
     * worker.
     */
    private val settlementRequestWorkerId = WorkersContainer.getUniqueId()
    private val advertisedVideoGetterWorkerId = WorkersContainer.getUniqueId()

    private lateinit var adapter: AdvertisedVideoAdapter
    /**
     * The totals start at zero, so bindOverviewData shows 0 for each until a fetch completes.
     */
    private var totalAds = 0L
    private var totalSettlementPrice = 0L
    private var totalUnpaidsAds = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = AdvertisedVideoAdapter()
        val advertisedVideoGetterWorker =
            ObservableWorker.Factory.create(inetClient.getAdvertisedVideos())
        // The fetch is started here, not in onViewCreated, so it begins once per fragment
        // instance; the view side only subscribes to it.
        startWorker(advertisedVideoGetterWorker, advertisedVideoGetterWorkerId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_user_advertised_videos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ListView>(R.id.listView).layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<ListView>(R.id.listView).adapter = adapter
        this.view!!.findViewById<ListView>(R.id.listView).enableProgress(false)


        val advertisedVideoGetterWorker =
            WorkersContainer.getObservableWorker<List<AdvertisedVideo>>(
                advertisedVideoGetterWorkerId)
        // When no worker is found under the id, nothing is subscribed and no progress is shown.
        // The view then shows only what the adapter and totals already hold.
        if (advertisedVideoGetterWorker != null) {
            subscribeToAdvertisedVideoGetter(advertisedVideoGetterWorker)
        }

        // This binds the totals at once, so a view created after a finished fetch still shows
        // them.
        bindOverviewData()

        // Each tap creates and starts a new settlement worker under the same id, then subscribes
        // to it.
        this.view!!.findViewById<Button>(R.id.btnSettlementRequest)?.setOnClickListener {
            val settlementRequestWorker =
                CompletableWorker.Factory.create(inetClient.settlementRequest())
            startWorker(settlementRequestWorker, settlementRequestWorkerId)
            settlementRequestWorker.subscribe(CompletableWorker.Factory.createCallback {
                onIOError = {
                    (activity as? BaseActivity)?.showCafebarSnackedMessage(getString(R.string.txt_message_check_network))
                }
                onOtherErrors = {
                    (activity as? BaseActivity)?.showCafebarSnackedMessage(getString(R.string.message_error_unknown))
                }
                // The worker is stopped on success here and on error in onErrorDoLast, so its id
                // is released on both paths.
                onComplete = {
                    (activity as? BaseActivity)?.showCafebarSnackedMessage("درخواست شما ارسال شد!")
                    stopWorker(settlementRequestWorkerId)
                }
                onErrorDoLast = {
                    stopWorker(settlementRequestWorkerId)
                }
            })
        }

        // A tapped row opens VideoPlayActivity with the item's videoId under "video_id". Nothing
        // happens while the fragment has no activity.
        adapter.addOnClickActionListener { item ->
            activity?.let {
                val intent = Intent(it, VideoPlayActivity::class.java)
                val bundle = Bundle()
                bundle.putString("video_id", item.videoId)
                intent.putExtras(bundle)
                it.startActivity(intent)
            }
        }
    }

    /**
     * This hides the main content and shows the progress layout until onComplete reverses both.
     */
    private fun subscribeToAdvertisedVideoGetter(worker: ObservableWorker<List<AdvertisedVideo>>) {
        with(view!!.findViewById<LinearLayout>(R.id.mainView)) {
            visibility = View.GONE
        }
        view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout).showProgress()
        worker.subscribe(ObservableWorker.Factory.createCallback {
            onIOError = {
                view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout)
                    .showErrorMessage(
                        getString(R.string.txt_message_check_network))
            }
            onOtherErrors = {
                view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout)
                    .showErrorMessage(
                        getString(R.string.message_error_unknown))
            }
            // The totals are reassigned, not added to, on each emission, so the last list wins.
            // For example, videos with ads 3 and 5 give totalAds 8.
            onNext = {
                adapter.initializeData(it)
                /**
                 * Calculate these parameter to inform users about their situation:
                 */
                totalAds = (it.sumOf { it.ads })
                totalUnpaidsAds = (it.sumOf { it.unpaidAds })
                totalSettlementPrice = (it.sumOf { it.settlementPrice })
            }

            // On error the worker is stopped first, before the retry handler is set in
            // onErrorDoLast.
            onErrorDoFirst = {
                stopWorker(advertisedVideoGetterWorkerId)
            }

            onErrorDoLast = {
                view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout)
                    .setOnRetryClick {
                        // A retry starts a fresh worker under the same id and calls this method
                        // again, which hides the content and shows progress once more.
                        val advertisedVideoGetterWorker =
                            ObservableWorker.Factory.create(inetClient.getAdvertisedVideos())
                        startWorker(advertisedVideoGetterWorker, advertisedVideoGetterWorkerId)
                        subscribeToAdvertisedVideoGetter(advertisedVideoGetterWorker)
                    }
            }

            // The totals reach the screen only here, on completion, not on each onNext.
            onComplete = {
                stopWorker(advertisedVideoGetterWorkerId)
                bindOverviewData()
                with(view!!.findViewById<LinearLayout>(R.id.mainView)) {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout).visibility =
                    View.GONE
            }
        })
    }

    /**
     * The Long values are written through string templates with no number formatting.
     */
    private fun bindOverviewData() {
        view!!.findViewById<TextView>(R.id.txtTotalAds).text = "$totalAds"
        view!!.findViewById<TextView>(R.id.txtTotalSettlementPrice).text =
            "$totalSettlementPrice"
        view!!.findViewById<TextView>(R.id.txtTotalUnpaidAds).text =
            "$totalUnpaidsAds"
    }
}
