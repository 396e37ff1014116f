/*
 * Picasso transformation that crops the bitmap to its centred square, then paints that square
 * through a shader onto a new ARGB_8888 bitmap as a circle of half its side. The fixed key keeps
 * cached circles apart from untransformed images.
 */
package com.github.landetra.mushtudroid.picasso

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops the image to the circle centred in it; the source bitmap is recycled.
 */
class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        // For a 300 by 200 image size is 200, so the crop starts at x 50, y 0.
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can return the source itself when the crop covers all of it; recycling it
        // then would destroy the bitmap still being drawn.
        if (squared != source) {
            source.recycle()
        }

        val circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val radius = size / 2f
        Canvas(circle).drawCircle(radius, radius, radius, paint)
        squared.recycle()
        return circle
    }

    override fun key() = "circle"
}
