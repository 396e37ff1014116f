/*
 * Lists the channels the signed-in user subscribes to, fetched page by page from the server.
 * onCreate builds a ListFragment<Channel> once, the first time the activity is created. It spaces
 * the cells with item decoration and passes each page and pageSize request on to
 * getUserSubscriptions. The activity also acts as listener provider, and its only handler opens
 * the tapped channel.
 */
package ir.belvivia.inet.screens.profile

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import io.belvivia.inet.model.Channel
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ChannelAdapter
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.screens.base.BaseActivity

class UserSubscriptionsActivity : BaseActivity(), ListFragmentListenersProvider {
    /**
     * This and the next three providers return null for every tag, so no error or loading handler
     * is supplied.
     */
    override fun provideUnauthorizedErrorListener(tag: String): ((response: String) -> Unit)? {
        return null
    }

    override fun provideDataLoadingListener(tag: String): (() -> Unit)? {
        return null
    }

    override fun provideNetworkErrorListener(tag: String): ((retryAction: () -> Unit) -> Unit)? {
        return null
    }

    override fun provideOtherErrorsListener(tag: String): ((response: String) -> Unit)? {
        return null
    }

    override fun provideItemClickListener(tag: String): ((item: Any) -> Unit)? {
        // Items are cast to Channel, which matches the ChannelAdapter-backed
        // ListFragment<Channel>.
        return {
            launchChannelActivity(this, it as Channel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_subscriptions)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_user_subscriptions)

        val currentUser = storage.getCurrentUser()

        // The guard relies on savedInstanceState because the fragment manager restores the
        // fragment on recreation, and adding it again would duplicate it. The fragment is added
        // without a tag, so nothing here can look it up later.
        if (savedInstanceState == null && currentUser != null) {
            val userId = currentUser.id
            // Top and bottom spacing come from the cell padding dimensions.
            val paddingTop = resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_top)
            val paddingBottom = resources.getDimensionPixelSize(R.dimen.default_cell_content_padding_bottom)
            val windowSpace = resources.getDimensionPixelSize(R.dimen.default_space_from_window)

            // Unlike the channel list, which uses dp8 for both, top and bottom spacing come from
            // two separate cell padding dimensions.
            val itemDecoration = AdvancedSpaceItemDecoration.Builder()
                .defaultSpace(paddingTop, windowSpace, paddingBottom, windowSpace)
                .build()

            val userSubscriptionsFragment = ListFragment<Channel>().initializeListFragment {
                viewWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                viewHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                withCenteredProgressBar(true)
                enableSwipeRefresh()
                itemDecoration(itemDecoration)
                // Both paging arguments are forwarded, so each call fetches one page.
                // PagedList.Factory.fromResult then turns that response into the PagedList the
                // fragment consumes.
                pageableObservableProvider { page: Int, pageSize: Int ->
                    inetClient.getUserSubscriptions(userId, page, pageSize)
                        .map {
                            PagedList.Factory.fromResult(it)
                        }
                }
                // These builder calls come after the provider here, but they set the same layout
                // mode, page size and adapter as the channel list.
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                pageSize(20)
                listAdapter(ChannelAdapter())
            }


            supportFragmentManager.beginTransaction()
                .add(R.id.subscriptions_container, userSubscriptionsFragment)
                .commitNowAllowingStateLoss()
        }
    }
}
