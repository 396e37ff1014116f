/*
 * Shows a short preview of a user's channel subscriptions and lets the user expand it in place.
 * onCreate starts a background fetch in a worker. onViewCreated looks up that same worker by its
 * id and subscribes to its result. The layout stays hidden until the result contains at least one
 * channel. Two channels are listed at first. The expand button lists the whole fetched page, and
 * it reveals a "show all" button that opens UserSubscriptionsActivity when more pages exist.
 */
package ir.belvivia.inet.screens.profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Page
import retrofit2.adapter.rxjava2.Result

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ChannelAdapter
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.screens.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_collapsed_user_subscriptions.*

class CollapsedUserSubscriptionsFragment : BaseFragment() {
    companion object Factory {
    }

    // Shared key between the worker started in onCreate and the lookup in onViewCreated; both must
    // use this one id for the result to arrive.
    private val userSubscriptionsGetterWorkerId = WorkersContainer.uniqueId
    private lateinit var userId: String
    private lateinit var adapter : ChannelAdapter
    lateinit var firstPageOfData: Page<Channel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with a "user_id" argument; without any arguments the !!
        // throws here.
        this.userId = arguments!!.getString("user_id")
        adapter = ChannelAdapter()
        adapter.addOnClickActionListener {
            launchChannelActivity(activity, it)
        }
        // The fetch starts before any view exists, with 1 and 4 passed alongside the user id; the
        // result is only consumed once onViewCreated subscribes.
        startWorker(ObservableWorker.create(inetClient.getUserSubscriptions(userId, 1, 4)), userSubscriptionsGetterWorkerId)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_collapsed_user_subscriptions, container, false)
        // Kept hidden until a non-empty result arrives, so a user with no subscriptions sees
        // nothing of this section.
        view.visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val spaceTop =
            resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_top)
        val spaceBottom =
            resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_bottom)
        val spaceFromWindow = resources.getDimensionPixelSize(R.dimen.default_space_from_window)
        // Cells get the default top and bottom padding vertically and the window margin on both
        // the left and right.
        val decoration =
            AdvancedSpaceItemDecoration.Builder().defaultSpace(spaceTop, spaceFromWindow, spaceBottom, spaceFromWindow).build()

        userSubscriptionsRecyclerView.addItemDecoration(decoration)
        userSubscriptionsRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        userSubscriptionsRecyclerView.adapter = adapter
        WorkersContainer.getObservableWorker<Result<List<Channel>>>(userSubscriptionsGetterWorkerId)
            ?.subscribe(ObservableWorker.createCallback { onNext = { result ->
                Page.fromResult(result)?.let { page ->
                    // Only the first two subscriptions are shown until the list is expanded
                    adapter.initializeData(page.content.take(2))
                    if(adapter.itemCount > 0){
                        this@CollapsedUserSubscriptionsFragment.view?.visibility = View.VISIBLE
                    }
                    // Kept for the expand button; for example, a page of 4 channels shows 2 now
                    // and all 4 after expanding.
                    firstPageOfData = page
                }
            } })
        btnExpand?.setOnClickListener {
            adapter.initializeData(firstPageOfData.content)
            // totalPages above 1 means the preview page is not everything, so a full list screen
            // is offered.
            if(firstPageOfData.totalPages > 1){
                btnShowAll.visibility = View.VISIBLE
                btnShowAll.setOnClickListener{
                    context?.let {
                        val intent = Intent(it, UserSubscriptionsActivity::class.java)
                        it.startActivity(intent)
                    }
                }
            }
            // The button hides itself after one use, since the full page is already shown.
            btnExpand.visibility = View.GONE
        }
    }

}
