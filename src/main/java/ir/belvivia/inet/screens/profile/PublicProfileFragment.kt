/*
 * Shows a user's public profile: the display name, a list of their channels and a paged list of
 * their videos. Each list is a child ListFragment added under a fixed tag. The same tags route
 * item clicks through provideItemClickListener, so channels open the channel screen and videos
 * open the player. Both lists sit inside one NestedScrollView, and a scroll listener asks the
 * video list for its next page when the content bottom is reached. userId and displayName must be
 * assigned before onViewCreated runs.
 */
package ir.belvivia.inet.screens.profile

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ChannelAdapter
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.VideoItemHolder
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.screens.base.BaseFragment

class PublicProfileFragment : BaseFragment(), ListFragmentListenersProvider {

    /**
     * The tag is matched against the two tags the child lists are created with, and any other tag
     * gets null. Each lambda casts its argument, so an item of the wrong type throws
     * ClassCastException.
     */
    override fun provideItemClickListener(tag: String): ((Any) -> Unit)? {
        if (tag == "user_channels_fragment") {
            return {
                launchChannelActivity(activity, it as Channel)
            }
        } else if (tag == "user_videos_fragment") {
            return {
                launchVideoPlayActivity(activity, it as Video)
            }
        }
        return null
    }

    /**
     * This and the providers below return null for every tag, so no loading or error listener is
     * supplied.
     */
    override fun provideDataLoadingListener(tag: String): (() -> Unit)? {
        return null
    }

    override fun provideNetworkErrorListener(tag: String): ((() -> Unit) -> Unit)? {
        return null
    }

    override fun provideOtherErrorsListener(tag: String): ((String) -> Unit)? {
        return null
    }

    override fun provideUnauthorizedErrorListener(tag: String): ((String) -> Unit)? {
        return null
    }

    inner class NestedScrollListener : ViewTreeObserver.OnScrollChangedListener {
        // Loads the next page of videos once the scroll view reaches its bottom.
        override fun onScrollChanged() {
            // diff is the pixel distance between the bottom of the scroll view's last child and
            // the bottom of the visible area (height plus scrollY). For example, a child bottom of
            // 2000, height 800 and scrollY 1200 give 0, so a page is requested; scrollY 1100 gives
            // 100, and nothing happens.
            val diff = view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(
                    view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).childCount - 1).bottom - (
                    view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).height + view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).scrollY)
            // Only an exact zero counts as reaching the bottom.
            if (diff == 0) {
                // The safe cast yields null when no video list is attached, and the call is then
                // skipped.
                val videosListFragment = this@PublicProfileFragment.childFragmentManager.findFragmentByTag("user_videos_fragment") as? ListFragment<*>
                videosListFragment?.loadNextPage(true)
            }
        }
    }

    /**
     * One instance is kept so that onDestroyView removes the same object that onViewCreated added.
     */
    private val scrollListener = NestedScrollListener()

    /**
     * Reading either property in onViewCreated before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var userId: String
    internal lateinit var displayName: String

    companion object Factory {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checking the tag first keeps a second channel list from being added when the view is
        // recreated while the child fragment manager still holds the first one.
        if (childFragmentManager.findFragmentByTag("user_channels_fragment") == null) {
            // The lambda below captures this local string, not the fragment's property.
            val userId = this.userId
            val itemDecoration: AdvancedSpaceItemDecoration
            run {
                val smallSpace = resources.getDimensionPixelSize(R.dimen.dp8)
                val defaultSpace = resources.getDimensionPixelSize(
                        R.dimen.default_space_from_window)
                // Passes the small space and the window space twice each; the video list below
                // builds the same decoration.
                itemDecoration = AdvancedSpaceItemDecoration.Builder().defaultSpace(
                        smallSpace, defaultSpace,
                        smallSpace, defaultSpace
                ).build()
            }

            val channelsListFragment = ListFragment<Channel>().initializeListFragment {
                viewWidth()
                viewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                hasScrollableParent(true)
                withCenteredProgressBar(false)
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                withCustomTag("user_channels_fragment")
                pageSize(20)
                listAdapter(ChannelAdapter())
                itemDecoration(itemDecoration)
                // Page and page size are ignored here. The whole channel list comes from one call
                // and is wrapped as a single page numbered 1.
                pageableObservableProvider { _, _ ->
                    inetClient.getUserChannels(userId)
                            .map { PagedList(1, it) }
                }
                disableEmptyMessage()
                withTitle(R.string.title_section_channels)
                withTitleStyle()
                // The empty message is disabled above, so this flag decides how an empty channel
                // list is shown.
                mInvisibleOnEmpty = true
            }
            // commitAllowingStateLoss adds the fragment even after state is saved. If that add is
            // lost, the tag check adds it again on the next onViewCreated.
            childFragmentManager.beginTransaction()
                    .add(R.id.userChannelsFragmentContainer, channelsListFragment,"user_channels_fragment")
                    .commitAllowingStateLoss()
        }

        if (childFragmentManager.findFragmentByTag("user_videos_fragment") == null) {
            val userId = this.userId
            val itemDecoration: AdvancedSpaceItemDecoration
            run {
                val defaultSpace = resources.getDimensionPixelSize(
                        R.dimen.default_space_from_window)
                val smallSpace = resources.getDimensionPixelSize(R.dimen.dp8)
                itemDecoration = AdvancedSpaceItemDecoration.Builder().defaultSpace(
                        smallSpace, defaultSpace,
                        smallSpace, defaultSpace
                ).build()
            }

            val videosListFragment = ListFragment<Video>().initializeListFragment {
                viewWidth()
                viewHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                withTitle(R.string.title_section_videos)
                hasScrollableParent(true)
                withCenteredProgressBar(true)
                withCustomTag("user_videos_fragment")
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                pageSize(20)
                listAdapter(VideoAdapter(
                        holderCreator = { parent, viewType ->
                            VideoItemHolder.Factory.createSmallHolder(parent!!)
                        }
                ))
                itemDecoration(itemDecoration)
                // Unlike the channels, page and pageSize (20) are passed through to the request,
                // so later pages can be fetched as the scroll listener asks for them.
                pageableObservableProvider { page, pageSize ->
                    inetClient.loadVideosByOwner(userId, page, pageSize)
                        .map { PagedList.Factory.fromResult(it) }
                }
                emptyMessageStringRes(R.string.txt_message_empty_user_videos_list)
                withTitleStyle()
            }

            childFragmentManager.beginTransaction()
                    .add(R.id.userVideosFragmentContainer, videosListFragment,"user_videos_fragment")
                    .commitAllowingStateLoss()
        }
        // The listener is registered on every onViewCreated, whether or not the children were just
        // added.
        this.view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener(scrollListener)
        this.view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).isSmoothScrollingEnabled = true

        // The safe call skips setting the text if the layout has no view with this id.
        this.view!!.findViewById<TextView>(R.id.txtUserDisplayName)?.text = this@PublicProfileFragment.displayName

        // Swipe refresh is turned off, so the pull gesture does nothing on this screen.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops later scroll events from reaching onScrollChanged, which
        // calls view!!.
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

}
