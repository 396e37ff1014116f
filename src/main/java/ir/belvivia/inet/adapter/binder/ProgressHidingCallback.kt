/*
 * Picasso callback that hides the row's progress bar with View.GONE when an image load ends, so
 * the spinner goes away whether the load succeeded or failed.
 */
package ir.belvivia.inet.adapter.binder

import android.view.View
import android.widget.ProgressBar

import com.github.landetra.mushtudroid.picasso.PicassoCallback

import io.belvivia.inet.model.Video

import ir.belvivia.inet.adapter.holder.VideoItemHolder

class ProgressHidingCallback(
        private val video: Video,
        private val holder: VideoItemHolder
) : PicassoCallback {
    override fun onError() {
        holder.progress?.setVisibility(View.GONE)
    }

    override fun onSuccess() {
        holder.progress?.setVisibility(View.GONE)
    }
}
