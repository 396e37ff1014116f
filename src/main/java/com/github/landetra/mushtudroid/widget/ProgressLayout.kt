/*
 * FrameLayout that inflates a progress bar and an error panel holding a message and a retry
 * button, and switches between them. It starts GONE outside the layout editor. showProgress and
 * showErrorMessage each make it visible with one of the two parts. The retry listeners switch back
 * to showProgress before calling the caller's listener, so the user sees loading right after
 * tapping retry.
 */
package com.github.landetra.mushtudroid.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.github.landetra.mushtudroid.R

class ProgressLayout : FrameLayout {

    /**
     * Nullable because findViewById may find nothing; every use goes through ?., so a layout
     * missing an id just skips that part.
     */
    private val progressBar: ProgressBar?
    private val errorLayout: LinearLayout?
    private val textView: TextView?
    private val button: Button?

    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_progress_with_error, this, true)
        progressBar = view?.findViewById(R.id.progressBar)
        errorLayout = view?.findViewById(R.id.layoutError)
        textView = view?.findViewById(R.id.txtErrorMessage)
        button = view?.findViewById(R.id.btnFirstPageRetry)

        // In the layout editor the view stays visible; at runtime it starts hidden until a show
        // method runs.
        if (!isInEditMode)
            visibility = View.GONE

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_progress_with_error, this, true)
        progressBar = view?.findViewById(R.id.progressBar)
        errorLayout = view?.findViewById(R.id.layoutError)
        textView = view?.findViewById(R.id.txtErrorMessage)
        button = view?.findViewById(R.id.btnFirstPageRetry)

        if (!isInEditMode)
            visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_progress_with_error, this, true)
        progressBar = view?.findViewById(R.id.progressBar)
        errorLayout = view?.findViewById(R.id.layoutError)
        textView = view?.findViewById(R.id.txtErrorMessage)
        button = view?.findViewById(R.id.btnFirstPageRetry)

        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    fun showProgress() {
        visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * The layout itself is made visible too, so this works from the initial GONE state as well as
     * after showProgress.
     */
    fun showErrorMessage(message: String) {
        progressBar?.visibility = View.GONE
        textView?.text = message
        errorLayout?.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    /**
     * Replaces any earlier retry listener; a click shows progress first, then passes the click to
     * the caller.
     */
    fun setOnRetryClick(clickListener: View.OnClickListener) {
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgress()
                clickListener.onClick(v)
            }
        })
    }

    /**
     * Lambda form of the same behaviour; here the clicked view is typed as non-null.
     */
    fun setOnRetryClick(clickListener: (View) -> Unit) {
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showProgress()
                clickListener.invoke(v)
            }
        })
    }
}
