/*
 * Binds upload tasks to list rows that show the title, channel, byte progress, a status label, a
 * video thumbnail and a popup menu whose visible actions depend on the task's status.
 * onBindViewHolder fills the text fields and passes the status to bindPaused, bindUploading or
 * bindError, which set the label and choose the menu items. Menu clicks call the pause, cancel or
 * resume callbacks with the task at the holder's current position. The holders map links each
 * uploadId to its bound row, and one Picasso instance kept in the companion is shared by every
 * adapter.
 */
package ir.belvivia.inet.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.github.landetra.mushtudroid.picasso.VideoRequestHandler
import com.squareup.picasso.Picasso

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.UploadViewHolder
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.service.upload.UploadStatus

import java.text.DecimalFormat
import java.util.HashMap

import kotlin.math.log10
import kotlin.math.pow

class UploadTaskAdapter(private val context: Context) : BaseAdapter<PersistableUploadTask, RecyclerView.ViewHolder>() {

    companion object {

        private var picasso: Picasso? = null

        @JvmStatic
        fun readableSize(size: Long): String {
            return if (size <= 0) {
                "0"
            } else {
                // Labels in rising powers of 1024, so a digitGroups index picks bytes through
                // terabytes.
                val units = arrayOf("بایت", "کیلوبایت", "مگابایت", "گیگابایت", "ترابایت")
                // Index of the 1024-based unit that fits the size
                val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
                // The pattern groups thousands and keeps at most one decimal digit, so 1536/1024
                // prints as 1.5.
                DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
            }
        }

        @JvmStatic
        fun readableSizeWithoutUnit(size: Long, total: Long): String {
            return if (size <= 0) {
                "0"
            } else {
                // Same index rule as readableSize, taken from the total, so the counter in
                // txtUploadProgress is in the unit printed after the total.
                val digitGroups = (log10(maxOf(size, total).toDouble()) / log10(1024.0)).toInt()
                DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble()))
            }
        }
    }

    /**
     * A dedicated Picasso instance is built so the video request handler is registered before the
     * first load. Thumbnails are requested with the video scheme. It is built once and shared by
     * every adapter, since nothing shuts one down.
     */
    private val picassoInstance: Picasso = picasso ?: Picasso.Builder(context)
            .also {
                it.addRequestHandler(VideoRequestHandler())
            }
            .build().also { picasso = it }

    /**
     * Maps uploadId to the holder last bound for it. A holder rebound to another task leaves its
     * old id's entry.
     */
    val holders: HashMap<String, UploadViewHolder> = HashMap()

    /**
     * Left null, the matching menu item does nothing when clicked.
     */
    var onPauseAction: ((PersistableUploadTask) -> Unit)? = null
    var onCancelAction: ((PersistableUploadTask) -> Unit)? = null
    var onResumeAction: ((PersistableUploadTask) -> Unit)? = null

    /**
     * Recycled holders keep their earlier labels and menu state, so each status branch resets the
     * parts it shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder.let {
            it as UploadViewHolder
            val data = getData(i)
            // Removes the entry that still points to this holder under its previous uploadId, so
            // each holder is mapped to at most one task.
            holders.values.remove(it)
            holders[data.uploadId] = it
            it.txtVideoTitle?.text = data.title
            // A task with no channel shows an empty field.
            it.txtVideoChannelOrOwner?.text = data.channel ?: ""
            // The position is read when the item is clicked, not taken from i, so the task still
            // matches after rows move. Retry and resume both call onResumeAction, and returning
            // true marks the click as handled.
            it.popup.setOnMenuItemClickListener { menuItem ->
                when(menuItem.itemId) {
                    R.id.action_cancel -> onCancelAction?.invoke(
                            getData(holder.adapterPosition))
                    R.id.action_pause -> onPauseAction?.invoke(
                            getData(holder.adapterPosition))
                    R.id.action_retry -> onResumeAction?.invoke(
                            getData(holder.adapterPosition))
                    R.id.action_resume -> onResumeAction?.invoke(
                            getData(holder.adapterPosition))
                }
                true
            }
            // With 524288 bytes sent out of 3145728, this reads " 0.5 از 3 مگابایت".
            it.txtUploadProgress?.text = " " + readableSizeWithoutUnit(data.soFar, data.totalSize) +
                    " از " +
                    readableSize(data.totalSize)
            // Statuses caught by the else branch change nothing, so the label and menu from the
            // row's previous binding stay on screen.
            when(data.status) {
                UploadStatus.UNKNOWN -> {
                    it.txtUploadStatus?.text = context.getString(R.string.message_upload_unknown)
                    // Only the button is disabled here. The menu items keep the visibility they
                    // had before.
                    it.btnPopupMenu?.isEnabled = false
                }
                UploadStatus.UPLOADING -> {
                    bindUploading(it)
                }
                UploadStatus.ERROR -> {
                    bindError(it)
                }
                // A pending task gets the same label and menu as one that is uploading.
                UploadStatus.PENDING -> {
                    bindUploading(it)
                }
                UploadStatus.PAUSED -> {
                    bindPaused(it)
                }
                else -> {

                }
            }

            // The scheme prefix routes the load to the VideoRequestHandler registered on this
            // instance, which creates a thumbnail from the file at data.path.
            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + data.path)
                    .into(it.ivVideoThumbnail, null)
        }
    }

    /**
     * Once paused, the task can be resumed or cancelled.
     */
    fun bindPaused(holder: UploadViewHolder) {
        holder.txtUploadStatus?.text = context.getString(R.string.message_upload_paused)
        holder.btnPopupMenu?.isEnabled = true
        holder.popup.menu.findItem(R.id.action_pause)?.isVisible = false
        holder.popup.menu.findItem(R.id.action_retry)?.isVisible = false
        holder.popup.menu.findItem(R.id.action_cancel)?.isVisible = true
        holder.popup.menu.findItem(R.id.action_resume)?.isVisible = true
    }

    fun bindUploading(holder: UploadViewHolder) {
        holder.txtUploadStatus?.text = context.getString(R.string.message_upload_uploading)
        holder.btnPopupMenu?.isEnabled = true
        // Sets the bar's maximum but not its current value.
        holder.progressBar?.max = 100
        holder.popup.menu.findItem(R.id.action_pause)?.isVisible = true
        holder.popup.menu.findItem(R.id.action_retry)?.isVisible = false
        holder.popup.menu.findItem(R.id.action_cancel)?.isVisible = true
        holder.popup.menu.findItem(R.id.action_resume)?.isVisible = false
    }

    /**
     * A failed task can be retried or cancelled.
     */
    fun bindError(holder: UploadViewHolder) {
        holder.txtUploadStatus?.text = context.getString(R.string.message_upload_error)
        holder.btnPopupMenu?.isEnabled = true
        holder.popup.menu.findItem(R.id.action_pause)?.isVisible = false
        holder.popup.menu.findItem(R.id.action_retry)?.isVisible = true
        holder.popup.menu.findItem(R.id.action_cancel)?.isVisible = true
        holder.popup.menu.findItem(R.id.action_resume)?.isVisible = false
    }

    /**
     * The view is not attached to the parent here, because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(context).let {
            UploadViewHolder(it.inflate(R.layout.recycler_upload_item, group, false))
        }
    }

    fun removeItem(uploadId: String) {
        // If no task has this id, nothing is removed. The entry in holders is kept either way.
        indexOfFirst { it.uploadId == uploadId }
        .also {
            if (it >= 0) {
                removeData(it)
            }
        }
    }
}
