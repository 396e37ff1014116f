/*
 * Holds the text field and send button of the comment-entry row so binding code can reach them;
 * the context and the user image view stay private to this class.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import ir.belvivia.inet.R

class CommentWriterHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context = view?.context

    val inputCommentText = view?.findViewById<EditText>(R.id.inputCommentText)
    val btnSend = view?.findViewById<TextView>(R.id.btnSend)
    private val imgUser = view?.findViewById<ImageView>(R.id.imgUser)

    companion object {

    }
}
