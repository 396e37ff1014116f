/*
 * Shows the videos of one category in a paged vertical list. The launcher puts the category's name
 * into the "category_name" extra, and onCreate reads it back as both the title and the filter of
 * every page request. The list fragment calls back into the activity through the
 * ListFragmentListenersProvider methods for item clicks and errors. The fragment is added only
 * when none with its tag exists yet, so a recreated activity keeps the one already in place.
 */
package ir.belvivia.inet.screens.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider

import io.belvivia.inet.model.Video
import io.belvivia.inet.model.VideoCategory

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

/**
 * context is nullable; on null the safe call skips startActivity and nothing is launched.
 */
fun launchCategorizedVideoActivity(context: Context?, category: VideoCategory) {
    context?.startActivity(Intent(context, CategorizedVideosActivity::class.java).putExtra("category_name", category.name))
}

class CategorizedVideosActivity : BaseActivity(), ListFragmentListenersProvider {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categorized_videos)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra falls back to an empty name, which then serves as the title and as the
        // category sent with each page request.
        val categoryName = intent.getStringExtra("category_name") ?: ""
        title = categoryName

        // Checked by tag rather than by savedInstanceState, so after recreation the restored
        // fragment is reused instead of a second one being stacked on it.
        if (supportFragmentManager.findFragmentByTag("categorized_videos_fragment") == null) {
            val fragment = ListFragment<Video>().initializeListFragment {
                withCustomTag("categorized_videos_fragment")
                viewHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                withCenteredProgressBar(true)
                enableSwipeRefresh()
                layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)
                pageSize(20)
                listAdapter(VideoAdapter())
                // Called with a page index and the page size of 20 set above; each server result
                // is turned into a PagedList for the fragment.
                pageableObservableProvider { page, pageSize ->
                    inetClient.loadVideosByCategory(page, pageSize, categoryName, "category").map { PagedList.fromResult(it) }
                }
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, "categorized_videos_fragment")
                    .commitNowAllowingStateLoss()
        }
    }

    /**
     * Every clicked item is cast to Video; an item of any other type would throw
     * ClassCastException.
     */
    override fun provideItemClickListener(tag: String): (Any) -> Unit = { launchVideoPlayActivity(this, it as Video) }

    /**
     * The caller hands in its retry action, which becomes the action of the snackbar's retry
     * button.
     */
    override fun provideNetworkErrorListener(tag: String): ((() -> Unit)) -> Unit = { retry ->
        showCafebarSnackedMessage(getString(R.string.txt_message_check_network), getString(R.string.btn_retry), retry)
    }

    /**
     * Unauthorized errors, other errors and loading events are ignored on this screen.
     */
    override fun provideUnauthorizedErrorListener(tag: String): (String) -> Unit = {}

    override fun provideOtherErrorsListener(tag: String): (String) -> Unit = {}

    override fun provideDataLoadingListener(tag: String): () -> Unit = {}
}
