/*
 * Shows the signed-in user's own channels in a list fragment and lets the user add a new one.
 * onCreate builds the ListFragment<Channel> once and registers it under a fixed tag. The floating
 * button opens EditChannelActivity for a result. onActivityResult finds the fragment again by that
 * same tag and appends the returned channel to it. As the listener provider, the activity supplies
 * only an item-click handler, which opens the channel screen.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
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
import ir.belvivia.inet.screens.channel.EditChannelActivity
import ir.belvivia.inet.widget.InetToolbar

class UserChannelsListActivity : BaseActivity(), ListFragmentListenersProvider {

    /**
     * This and the next three providers return null for every tag, so the fragment gets no handler
     * from this activity for unauthorized, loading, network or other errors.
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

    /**
     * Each clicked item is cast to Channel. That holds because the fragment is a
     * ListFragment<Channel> fed by ChannelAdapter; any other item type would throw
     * ClassCastException.
     */
    override fun provideItemClickListener(tag: String): ((item: Any) -> Unit)? {
        return {
            launchChannelActivity(this, it as Channel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channels_list)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_channels_list)


        val user = storage.getCurrentUser()
        // onActivityResult looks up this same tag string, so both must stay equal or new channels
        // never reach the list.
        val tagFragment = "user_channels_fragment"
        // Checking for an existing fragment stops a restored fragment from being added twice after
        // recreation. With no stored user, nothing is added, but the floating button below is
        // still wired.
        if (supportFragmentManager.findFragmentByTag(tagFragment) == null && user != null) {
            val userId = user.id
            val dp8 = resources.getDimensionPixelSize(R.dimen.dp8)
            val windowSpace = resources.getDimensionPixelSize(R.dimen.default_space_from_window)

            val itemDecoration = AdvancedSpaceItemDecoration.Builder()
                .defaultSpace(dp8, windowSpace, dp8, windowSpace)
                .build()

            val userChannelsFragment = ListFragment<Channel>().initializeListFragment {
                viewWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                viewHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                withCenteredProgressBar(true)
                enableSwipeRefresh()
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                pageSize(20)
                listAdapter(ChannelAdapter())
                itemDecoration(itemDecoration)
                // page and pageSize are ignored here: every request calls getUserChannels with
                // only the user id.
                pageableObservableProvider { page: Int, pageSize: Int ->
                    inetClient.getUserChannels(userId)
                        .map {
                            // All channels arrive as a single page
                            PagedList(1, it)
                        }
                }
            }

            // The synchronous commit makes the fragment visible to findFragmentByTag at once, and
            // it does not throw if state has already been saved.
            supportFragmentManager.beginTransaction()
                .add(R.id.channels_list_container, userChannelsFragment, tagFragment)
                .commitNowAllowingStateLoss()

        }

        // Request code 11 must match the check in onActivityResult. The extras bundle is empty.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _ ->
            val intent = Intent(this, EditChannelActivity::class.java)
            intent.putExtras(Bundle())
            startActivityForResult(intent, 11)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 11 is handled. A null intent, a missing channel_object
        // extra or a non-Channel value leaves newChannel null, and nothing changes.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            val newChannel = data?.getSerializableExtra("channel_object") as? Channel
            newChannel?.run {
                // If the fragment was never added (no current user), the as? cast yields null and
                // the new channel is dropped.
                val fragment = supportFragmentManager.findFragmentByTag("user_channels_fragment") as? ListFragment<Channel>
                fragment?.addNewItemToAdapter(newChannel)
            }
        }
    }
}
