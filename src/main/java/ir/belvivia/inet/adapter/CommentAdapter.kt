/*
 * Shows a list of comments under a header row that lets the user write a new one. Content rows
 * show a Comment's text, time, user name and round avatar. The header's send button builds a
 * Comment from the typed text and hands it to the create listener. Click and create listeners are
 * held as nullable fields set through the add methods.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.github.landetra.mushtudroid.AdapterWithHeader
import com.github.landetra.mushtudroid.adapter.CrudAdapter
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.squareup.picasso.Picasso
import io.belvivia.inet.model.Comment
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.CommentItemHolder
import ir.belvivia.inet.adapter.holder.CommentWriterHolder

class CommentAdapter: AdapterWithHeader<Comment>(), CrudAdapter<Comment> {

    private var mClickActionListener: ((comment: Comment) -> Unit)? = null
    private var mCreateActionListener: ((comment: Comment) -> Unit)? = null

    override fun addOnClickActionListener(block: (data: Comment) -> Unit) {
        mClickActionListener = block
    }

    override fun removeOnClickActionListener() {
        mClickActionListener = null
    }

    override fun addOnUpdateActionListener(block: (data: Comment, holderPos: Int) -> Unit) {}

    override fun addOnDeleteActionListener(block: (data: Comment, holderPos: Int) -> Unit) {}

    /**
     * Only the create listener is cleared here; the click listener stays set until
     * removeOnClickActionListener is called.
     */
    override fun removeCrudActionListeners() {
        mCreateActionListener = null
    }

    override fun addOnCreateActionListener(block: (data: Comment) -> Unit) {
        mCreateActionListener = block
    }

    override fun getDataClass(): Class<Comment> {
        return Comment::class.java
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is CommentItemHolder) {
            val data = getData(position)
            holder.commentText?.text = data.text
            holder.commentTime?.text = data.timePretty
            holder.commentUserName?.text = data.user?.name
            holder.commentUserImage?.let {
                // CircleTransform crops the avatar to a circle, and no placeholder is shown while
                // it loads.
                Picasso.with(holder.context)
                    .load(data.user?.imageUrl)
                    .fit()
                    .transform(CircleTransform())
                    .noPlaceholder()
                    .into(it)
            }
        }
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return CommentItemHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.recycler_item_comment, parent, false))
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = CommentWriterHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.view_comment_writer, parent, false))
        // The click handler is attached once per header holder, when the holder is created, not on
        // each bind.
        holder.btnSend?.setOnClickListener {
            val commentText = holder.inputCommentText?.text?.toString()
            // Null, empty or whitespace-only text is ignored. Otherwise the field is cleared
            // before the listener runs, and the new Comment carries only its text.
            if (!commentText.isNullOrBlank()) {
                holder.inputCommentText?.setText("")
                val comment = Comment()
                comment.text = commentText
                mCreateActionListener?.invoke(comment)
            }
        }
        return holder
    }

}
