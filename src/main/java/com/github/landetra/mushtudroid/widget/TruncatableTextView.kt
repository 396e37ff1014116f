/*
 * TextView that, after every global layout, cuts its text to fit maxLines and appends "...", using
 * a layout listener that each constructor registers on the view tree observer.
 */
package com.github.landetra.mushtudroid.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.ViewTreeObserver

class TruncatableTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (layout != null && layout.lineCount > maxLines && maxLines > 0) {
                // Offset where the last allowed line ends. Two characters are dropped to make room
                // for the dots: for example, an end of 40 keeps 38 characters plus "...". The
                // shorter text then fits, so the next layout pass leaves it alone.
                val end = layout.getLineEnd(maxLines - 1)
                val truncated = text.subSequence(0, end - 2).toString() + "..."
                setText(truncated)
            }
        }
    }
}
