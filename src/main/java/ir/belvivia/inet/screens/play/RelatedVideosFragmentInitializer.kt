/*
 * Configures the related-videos list fragment as a vertical, full-height list of small video
 * holders. Its data comes from a single related-videos request, and items are spaced by a
 * decoration built from two dimension resources. The provider supplies the activity, for the
 * client and video id, and a context reference used for resources.
 */
package ir.belvivia.inet.screens.play

import android.view.ViewGroup
import com.github.landetra.mushtudroid.adapter.model.PagedList
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import io.belvivia.inet.model.Video
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.VideoAdapter
import ir.belvivia.inet.adapter.holder.VideoItemHolder

internal class RelatedVideosFragmentInitializer(private val provider: VideoPlayActivity.RelatedVideosFragmentProvider) :
    (ListFragment<Video>) -> Unit {
    override fun invoke(listFragment: ListFragment<Video>) {
        with(listFragment) {
            withCustomTag("related_videos_fragment")
            hasScrollableParent(false)

            viewWidth()
            viewHeight(ViewGroup.LayoutParams.MATCH_PARENT)

            listAdapter(VideoAdapter(holderCreator = { parent, _ -> VideoItemHolder.createSmallHolder(parent!!) }))
            layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)

            withCenteredProgressBar(true)

            // The page arguments are ignored, and the whole response is wrapped in a single
            // PagedList whose first argument is 1.
            pageableObservableProvider { _, _ ->
                provider.activity.inetClient.getRelatedVideos(provider.activity.videoId).map { PagedList(1, it) }
            }

            // If the context reference has been cleared, both spacings fall back to 0 and the
            // items get no spacing.
            val innerSpace = provider.contextRef.get()?.resources?.getDimensionPixelSize(
                R.dimen.related_videos_item_inner_space
            ) ?: 0
            val windowDimen = provider.contextRef.get()?.resources?.getDimensionPixelSize(
                R.dimen.default_space_from_window
            ) ?: 0
            itemDecoration(AdvancedSpaceItemDecoration.Builder().spaceItem(
                windowDimen,
                innerSpace / 2,
                windowDimen,
                innerSpace
            ).defaultSpace(
                windowDimen,
                innerSpace / 2,
                windowDimen,
                innerSpace / 2
            ).build())

            emptyMessageStringRes(R.string.txt_message_empty_related_videos)

        }
    }
}
