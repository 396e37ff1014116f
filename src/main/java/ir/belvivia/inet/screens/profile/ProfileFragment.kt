/*
 * Shows the signed-in user's profile, with their name, a round avatar, an edit button and two
 * child fragments: subscriptions and a paged list of liked videos. Storage is injected in
 * onCreate, before onViewCreated reads the current user from it. Each child is added only when no
 * fragment with its tag exists yet. The liked-videos list sits inside a NestedScrollView, so a
 * scroll listener added in onViewCreated and removed in onDestroyView asks that list for its next
 * page. Editing uses request code 12, and a successful result re-reads the display name from
 * storage.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Video

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseFragment

import javax.inject.Inject

/**
 * A [Fragment] subclass that shows current user its profile.
 */
class ProfileFragment : BaseFragment(), ListFragmentListenersProvider {

    /**
     * Filled in onCreate, and onViewCreated uses !! on getCurrentUser(), so a signed-out state
     * throws there.
     */
    @Inject
    lateinit var storage: Storage

    /**
     * One instance is kept so that onDestroyView removes the same object that onViewCreated
     * registered.
     */
    private val scrollListener = NestedScrollListener()

    /**
     * Only item clicks are handled; the other listener kinds return null for every tag.
     */
    override fun provideDataLoadingListener(tag: String): (() -> Unit)? = null

    override fun provideNetworkErrorListener(tag: String): ((() -> Unit) -> Unit)? = null

    override fun provideOtherErrorsListener(tag: String): ((String) -> Unit)? = null

    override fun provideUnauthorizedErrorListener(tag: String): ((String) -> Unit)? = null

    /**
     * The tag matches the custom tag given to the liked-videos ListFragment, and each clicked item
     * is cast to Video before the player is launched.
     */
    override fun provideItemClickListener(tag: String): ((Any) -> Unit)? {
        return when (tag) {
            "user_liked_videos_fragment" -> fun(item: Any) {
                launchVideoPlayActivity(activity as Context, item as Video)
            }

            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InetApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment is restored under the same tag, so this check stops
        // a second copy being added.
        if (childFragmentManager.findFragmentByTag("user_subscriptions_fragment") == null) {
            val userId = storage.getCurrentUser()!!.id
            val fragment = CollapsedUserSubscriptionsFragment()
            val arguments = Bundle()
            arguments.putString("user_id", userId)
            fragment.arguments = arguments
            childFragmentManager.beginTransaction()
                    .add(R.id.userSubscriptionsFragmentContainer, fragment, "user_subscriptions_fragment")
                    .commitAllowingStateLoss()
        }

        if (childFragmentManager.findFragmentByTag("user_liked_videos_fragment") == null) {
            val userId = storage.getCurrentUser()!!.id
            val decoration = AdvancedSpaceItemDecoration.Builder()
                    .withDivider(resources.getDrawable(R.drawable.divider_drawable))
                    .build()

            // The list is configured for vertical layout, pages of 20 and a rounded title, and its
            // adapter renders Video items.
            val fragment = ListFragment<Video>().initializeListFragment {
                withCustomTag("user_liked_videos_fragment")
                itemDecoration(decoration)
                listAdapter(VideoAdapter())
                withTitle(R.string.title_section_liked_videos)
                withTitleStyle(R.style.ListFragment_Title_Rounded)
                pageSize(20)
                // Each request passes the page and size chosen by the list, and every result is
                // wrapped with PagedList.fromResult.
                pageableObservableProvider { page, size ->
                    inetClient.getUserLikedVideos(userId, page, size)
                            .map {
                                PagedList.fromResult(it)
                            }
                }
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                // The list scrolls with its parent here, so reaching its end is detected by
                // NestedScrollListener, which calls loadNextPage.
                hasScrollableParent(true)
                withCenteredProgressBar(true)
            }
            childFragmentManager.beginTransaction()
                    .add(R.id.userLikedVideosFragmentContainer, fragment, "user_liked_videos_fragment")
                    .commitAllowingStateLoss()
        }

        // Added on every onViewCreated; onDestroyView removes it again.
        getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener(scrollListener)
        getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).isSmoothScrollingEnabled = true

        getView()!!.findViewById<TextView>(R.id.txtUserDisplayName)?.text = storage.getCurrentUser()?.name
        getView()!!.findViewById<ImageView>(R.id.btnEditProfile).setOnClickListener {
            // 12 is the request code of the edit profile screen
            startActivityForResult(Intent(context, EditProfileActivity::class.java), 12)
        }
        // Pull-to-refresh is turned off for this screen.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        // With no image URL, Picasso is not called and the avatar view keeps its layout content.
        storage.getCurrentUser()?.imageUrl?.let {
            Picasso.with(activity)
                    .load(it)
                    .noPlaceholder()
                    .fit()
                    .transform(CircleTransform())
                    .into(getView()!!.findViewById<ImageView>(R.id.imgUserAvatar))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregisters the listener added in onViewCreated.
        getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the name is refreshed after editing; the avatar is not reloaded.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            getView()!!.findViewById<TextView>(R.id.txtUserDisplayName)?.text = storage.getCurrentUser()?.name
        }
    }

    inner class NestedScrollListener : ViewTreeObserver.OnScrollChangedListener {

        // Loads the next page of liked videos once the scroll view reaches its bottom
        override fun onScrollChanged() {
            // The last child's bottom minus the visible bottom edge gives diff; for example,
            // bottom 2000, height 800 and scrollY 1200 give 0, while scrollY 1100 gives 100.
            val view = getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).childCount - 1)
            val diff = view.bottom - (getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).height + getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView).scrollY)

            // Only an exact 0 triggers a load, and the safe cast does nothing when the list
            // fragment is absent.
            if (diff == 0) {
                (childFragmentManager.findFragmentByTag("user_liked_videos_fragment") as? ListFragment<*>)?.loadNextPage(true)
            }
        }
    }
}
