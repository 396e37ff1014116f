/*
 * Lets Picasso load thumbnails of local video files: canHandleRequest claims URIs whose scheme
 * equals SCHEME_VIDEO, and load builds a mini-kind thumbnail from the URI path and reports it as
 * loaded from disk.
 */
package com.github.landetra.mushtudroid.picasso

import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

class VideoRequestHandler : RequestHandler() {
    companion object {
        var SCHEME_VIDEO = "video"
    }

    override fun canHandleRequest(data: Request): Boolean {
        val scheme = data.uri.scheme
        return SCHEME_VIDEO == scheme
    }

    override fun load(data: Request, networkPolicy: Int): Result {
        val uri = data.uri

        // A URI with a null path makes the !! assertion throw here.
        val bm = ThumbnailUtils.createVideoThumbnail(uri.path!!, MediaStore.Images.Thumbnails.MINI_KIND)

        return Result(bm, Picasso.LoadedFrom.DISK)
    }
}
