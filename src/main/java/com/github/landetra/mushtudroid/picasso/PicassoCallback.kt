package com.github.landetra.mushtudroid.picasso

import com.squareup.picasso.Callback

/**
 * A Picasso load callback: onSuccess when the image is shown, onError when the load failed.
 */
interface PicassoCallback : Callback
