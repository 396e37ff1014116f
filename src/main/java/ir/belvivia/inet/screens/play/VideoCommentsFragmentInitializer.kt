/*
 * Configures the video-comments list fragment as a wrap-content vertical list of comments fetched
 * ten per page, with dividers between items. Its create action posts a new comment for the current
 * video. Each page request turns the raw client result into either a PagedList or an error
 * observable.
 */
package ir.belvivia.inet.screens.play

import android.view.ViewGroup
import com.github.landetra.mushtudroid.fragment.CrudListFragment
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import io.belvivia.inet.model.Comment
import com.github.landetra.mushtudroid.adapter.model.PagedList
import io.reactivex.Observable
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.CommentAdapter
import retrofit2.HttpException

internal class VideoCommentsFragmentInitializer(private val provider: VideoPlayActivity.VideoCommentsFragmentProvider) :
    (CrudListFragment<Comment>) -> Unit {
    override fun invoke(crudListFragment: CrudListFragment<Comment>) {
        with(crudListFragment) {
            hasScrollableParent(false)
            viewWidth()
            viewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

            listAdapter(CommentAdapter())

            layoutMode(ListFragment.LIST_LAYOUT_MODE_VERTICAL)

            withCenteredProgressBar(true)

            // Transport failures, unsuccessful responses and successful responses are handled
            // separately, and only a successful response becomes a PagedList.
            pageableObservableProvider { page, pageSize ->
                provider.activity.inetClient.getVideoComments(provider.activity.videoId, page, pageSize).flatMap {
                    if (it.isError) {
                        Observable.error<PagedList<Comment>> { it.error() }
                    } else if (it.response()?.isSuccessful == true) {
                        // The total page count is read from the X-Total-Pages header and defaults
                        // to 0 when the header is absent; a missing body yields an empty list, and
                        // a non-numeric header makes toInt throw.
                        Observable.just(
                            PagedList(
                                it.response()?.headers()?.get("X-Total-Pages")?.toInt() ?: 0,
                                it.response()?.body() ?: listOf()
                            )
                        )
                    } else {
                        // An unsuccessful HTTP status is reported as an HttpException that wraps
                        // the response.
                        Observable.error<PagedList<Comment>>(HttpException(it.response()))
                    }
                }
            }

            pageSize(10)
            itemDecoration(AdvancedSpaceItemDecoration.Builder().withDivider(
                provider.activityRef.get()?.resources?.getDrawable(R.drawable.divider_drawable)
            ).build())

            mCreateObservable = {
                provider.activity.inetClient.addComment(provider.activity.videoId, it)
            }

            withCustomTag("video_comments_fragment")
        }

    }
}
