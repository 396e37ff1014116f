/*
 * Picasso callback for a video row's owner avatar: if the load fails, it puts a grey
 * account-circle drawable in the avatar view, and a successful load needs nothing more.
 */
package ir.belvivia.inet.adapter.binder

import com.github.landetra.mushtudroid.picasso.PicassoCallback

import io.belvivia.inet.model.Video

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.VideoItemHolder

class AvatarFallbackCallback2(
        private val video: Video,
        private val holder: VideoItemHolder
) : PicassoCallback {
    override fun onSuccess() {
    }

    override fun onError() {
        // Each step is null-safe, so a holder with no avatar view or context skips the fallback.
        holder.imgVideoOwnerAvatar?.setImageDrawable(
                holder.context?.resources?.getDrawable(R.drawable.ic_account_circle_grey600_48dp))
    }
}
