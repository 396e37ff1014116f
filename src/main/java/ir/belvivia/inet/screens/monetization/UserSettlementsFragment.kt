/*
 * Loads the user's settlements once, when the fragment is created, and shows them in a list along
 * with the count and total value of the unsettled ones. onCreate starts a worker under a
 * per-fragment id. onViewCreated looks that worker up by id and subscribes to it, so a rebuilt
 * view reattaches to the same request. The waiting totals live in fields, so a new view can show
 * them straight away. Retry starts a fresh worker under the same id and subscribes again.
 */
package ir.belvivia.inet.screens.monetization

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import io.belvivia.inet.model.Settlement
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.UserSettlementAdapter
import ir.belvivia.inet.screens.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_user_settlements.*

class UserSettlementsFragment : BaseFragment() {

    // One id per fragment instance, shared by the start, lookup and stop calls, so they all refer
    // to the same worker.
    private val settlementGetterWorkerId: Int = WorkersContainer.getUniqueId()
    // Both totals stay 0 until the first onNext, so a view built before any data arrives shows 0.
    private var waitingSettlementPrice: Int = 0
    private var waitingSettlementCount: Int = 0

    // Held by the fragment rather than the view, so loaded rows survive view recreation and are
    // attached to each new listView.
    private var adapter: UserSettlementAdapter = UserSettlementAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The request starts before any view exists; results are only observed once onViewCreated
        // subscribes.
        startGettingSettlements()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_user_settlements, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val defaultSpace = resources.getDimensionPixelSize(R.dimen.default_space_from_window)

        listView.addItemDecoration(AdvancedSpaceItemDecoration.Builder()
                .withDivider(resources.getDrawable(R.drawable.divider_drawable))
                .defaultSpace(0, defaultSpace, 0, defaultSpace)
                .build()
        )

        listView.layoutManager = LinearLayoutManager(context)
        listView.enableProgress(false)
        listView.adapter = adapter

        // If the lookup returns null, nothing subscribes, so no progress is shown and the adapter
        // keeps its current rows.
        WorkersContainer.getObservableWorker<List<Settlement>>(settlementGetterWorkerId)?.let {
            subscribeToSettlementGetter(it)
        }

        // Restores totals computed by an earlier onNext when the view is recreated.
        txtWaitingSettlementCount.text = waitingSettlementCount.toString()
        txtWaitingSettlementPrice.text = waitingSettlementPrice.toString()
    }

    private fun startGettingSettlements(): ObservableWorker<List<Settlement>> {
        val observableWorker = ObservableWorker.create(inetClient.getSettlements())
        startWorker(observableWorker, settlementGetterWorkerId)
        return observableWorker
    }

    private fun subscribeToSettlementGetter(observableWorker: ObservableWorker<List<Settlement>>) {
        // Content stays hidden behind the progress layout until onComplete makes it visible.
        mainView.visibility = View.GONE
        mainProgressLayout.showProgress()
        observableWorker.subscribe(ObservableWorker.createCallback {
            onNext {
                adapter.initializeData(it)
                // Only unsettled entries count toward the waiting totals, e.g. values 100
                // (unsettled), 50 (settled) and 30 (unsettled) give a price of 130 and a count of
                // 2.
                this@UserSettlementsFragment.waitingSettlementPrice = it.filter { !it.settled }.map { it.value }.sum()
                this@UserSettlementsFragment.waitingSettlementCount = it.filter { !it.settled }.size
                txtWaitingSettlementCount.text = waitingSettlementCount.toString()
                txtWaitingSettlementPrice.text = waitingSettlementPrice.toString()
            }
            onErrorDoFirst {
                // The worker is stopped on error as well as on completion.
                stopWorker(settlementGetterWorkerId)
                mainProgressLayout.visibility = View.GONE
            }
            onComplete {
                stopWorker(settlementGetterWorkerId)
                mainView.visibility = View.VISIBLE
                mainProgressLayout.visibility = View.GONE
            }
            onIOError {
                mainProgressLayout.showErrorMessage(getString(R.string.txt_message_check_network))
            }
            onOtherErrors {
                mainProgressLayout.showErrorMessage(getString(R.string.message_error_unknown))
            }

            onErrorDoLast {
                mainProgressLayout.setOnRetryClick {
                    // Passes the new worker in directly instead of looking it up by id.
                    subscribeToSettlementGetter(startGettingSettlements())
                }
            }
        })
    }
}
