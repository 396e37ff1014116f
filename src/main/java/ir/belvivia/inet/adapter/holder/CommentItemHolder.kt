/*
 * Keeps the views of one comment row, found by id once, along with the row's context for loading
 * resources or images; a view is null when the layout lacks its id.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ir.belvivia.inet.R

class CommentItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    val context = view?.context

    val commentText = view?.findViewById<TextView>(R.id.txtCommentText)
    val commentUserImage = view?.findViewById<ImageView>(R.id.imgUser)
    val commentTime = view?.findViewById<TextView>(R.id.txtCommentTime)
    val commentUserName = view?.findViewById<TextView>(R.id.txtCommentUserName)

    companion object {

    }
}
