/*
 * Shows download tasks in a RecyclerView list and keeps each row in step with its download's
 * state. Binding a row records which holder currently shows which task id. The bindError,
 * bindProgress, bindCompleted and bindPaused calls, made here during binding or from outside as a
 * download changes, write the new status into the task. When a holder is mapped to that id, they
 * also switch the row's popup actions, status text and progress bar. Popup choices go to
 * DownloadManager by task id, and onDownloadCanceled drops the task's row and its mapping.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.squareup.picasso.Picasso
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.DownloadTaskItemHolder
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import java.text.DecimalFormat

class DownloadTaskAdapter : BaseAdapter<PersistableDownloadTask, RecyclerView.ViewHolder>() {
    /**
     * Starts as a no-op, so a row click before any listener is registered does nothing;
     * removeOnClickActionListener puts the no-op back.
     */
    private var clickActionListener: ((PersistableDownloadTask) -> Unit) = {}

    /**
     * Maps task id to the holder that last bound it; a holder rebound to another task leaves its
     * old task's entry, and entries are also dropped when a download is canceled.
     */
    private val holders = HashMap<Int, DownloadTaskItemHolder>()

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder = viewHolder as DownloadTaskItemHolder?
        val data = getData(position)
        if (holder == null || data == null) return
        // Removes the entry for the task this recycled holder showed before, so later state
        // updates for that task don't repaint a row that now shows another task.
        holders.values.remove(holder)
        // Must come before the status bind below, because each bindX method updates only a holder
        // it finds in this map.
        holders[data.id] = holder
        holder.title?.text = data.title
        holder.txtVideoOwnerName?.text = data.channelName
        holder.itemView.setOnClickListener {
            // Re-reads the item at click time from the holder's current position.
            clickActionListener(getData(holder.adapterPosition))
        }
        if (data.thumbnail != null) {
            // fit() scales the image to the poster view's bounds, and noPlaceholder() leaves the
            // view unchanged while the image loads.
            Picasso.with(holder.itemView.context).load(data.thumbnail).noPlaceholder().fit().into(holder.poster, null)
        }
        // Any status not listed falls back to the error display. A PENDING task is bound as
        // progress, so its stored status becomes PROGRESS.
        when (data.status) {
            DownloadStatus.PAUSED -> {
                bindPaused(data.id)
            }
            DownloadStatus.ERROR -> {
                bindError(data.id)
            }
            DownloadStatus.PROGRESS,
            DownloadStatus.PENDING -> {
                bindProgress(data.id, data.soFar.toInt(), data.total.toInt())
            }
            DownloadStatus.COMPLETED -> {
                bindCompleted(data.id)
            }
            else -> bindError(data.id)
        }
        // The listener captures the id bound here. Cancel and delete both cancel the task, and
        // resume and retry both resume it; returning true marks the click as handled.
        holder.popup.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.action_cancel -> DownloadManager.cancelTask(data.id)
                R.id.action_pause -> DownloadManager.pauseTask(data.id)
                R.id.action_resume -> DownloadManager.resumeTask(data.id)
                R.id.action_retry -> DownloadManager.resumeTask(data.id)
                R.id.action_delete -> DownloadManager.cancelTask(data.id)
            }
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DownloadTaskItemHolder.Factory.createViewHolder(LayoutInflater.from(parent.context), parent)

    override fun addOnClickActionListener(block: (PersistableDownloadTask) -> Unit) {
        clickActionListener = block
    }

    override fun removeOnClickActionListener() {
        clickActionListener = {}
    }

    fun onDownloadCanceled(id: Int) {
        // Only the first item with a matching id is removed, and the holder mapping is dropped
        // whether or not an item was found.
        val removed = indexOfFirst {
            it.id == id
        }
        if (removed >= 0) {
            removeData(removed)
        }
        holders.remove(id)
    }

    /**
     * Each bindX method stores the status on the task even when no row shows it, so the next bind
     * of that task draws the stored state; the view changes only when a holder is mapped to the
     * id. For errors, the menu keeps only cancel and retry.
     */
    fun bindError(id: Int) {
        val task = findData { it.id == id }
        task?.status = DownloadStatus.ERROR
        holders[id]?.let {
            with(it) {
                popup.menu.findItem(R.id.action_pause)?.isVisible = false
                popup.menu.findItem(R.id.action_cancel)?.isVisible = true
                popup.menu.findItem(R.id.action_resume)?.isVisible = false
                popup.menu.findItem(R.id.action_retry)?.isVisible = true
                popup.menu.findItem(R.id.action_delete)?.isVisible = false
                txtStatus?.text = "خطای دانلود"
                txtProgress?.text = ""
                progress?.visibility = View.GONE
            }
        }
    }

    /**
     * The menu offers pause and cancel. The bar runs from 0 to 100: soFar 300 of total 1000 gives
     * 0.3 and so 30. The text puts the scaled amount before the total and its unit.
     */
    fun bindProgress(id: Int, soFar: Int, total: Int) {
        val task = findData { it.id == id }
        task?.status = DownloadStatus.PROGRESS
        holders[id]?.let {
            with(it) {
                popup.menu.findItem(R.id.action_pause)?.isVisible = true
                popup.menu.findItem(R.id.action_cancel)?.isVisible = true
                popup.menu.findItem(R.id.action_resume)?.isVisible = false
                popup.menu.findItem(R.id.action_retry)?.isVisible = false
                popup.menu.findItem(R.id.action_delete)?.isVisible = false
                val progressVal = (soFar.toFloat() / total)
                progress?.max = 100
                progress?.progress = (progressVal * 100).toInt()
                txtProgress?.text = buildString {
                    append(" ")
                    // Only the total carries a unit name; the downloaded amount is scaled to the
                    // total's unit.
                    append(soFar.toLong().asFileLengthNumber(total.toLong()))
                    append(" از ")
                    append(total.toLong().asFileLength)
                }
                txtStatus?.text = "در حال دانلود"
                progress?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A finished task offers only delete and clears its status text, progress text and bar.
     */
    fun bindCompleted(id: Int) {
        val task = findData { it.id == id }
        task?.status = DownloadStatus.COMPLETED
        holders[id]?.let {
            with(it) {
                popup.menu.findItem(R.id.action_pause)?.isVisible = false
                popup.menu.findItem(R.id.action_cancel)?.isVisible = false
                popup.menu.findItem(R.id.action_resume)?.isVisible = false
                popup.menu.findItem(R.id.action_retry)?.isVisible = false
                popup.menu.findItem(R.id.action_delete)?.isVisible = true
                txtStatus?.text = ""
                txtProgress?.text = ""
                progress?.visibility = View.GONE
            }
        }
    }

    /**
     * Offers resume and cancel. The progress text stays as the last progress bind left it, and the
     * bar stays visible.
     */
    fun bindPaused(id: Int) {
        val task = findData { it.id == id }
        task?.status = DownloadStatus.PAUSED
        holders[id]?.let {
            with(it) {
                popup.menu.findItem(R.id.action_pause)?.isVisible = false
                popup.menu.findItem(R.id.action_cancel)?.isVisible = true
                popup.menu.findItem(R.id.action_resume)?.isVisible = true
                popup.menu.findItem(R.id.action_retry)?.isVisible = false
                popup.menu.findItem(R.id.action_delete)?.isVisible = false
                txtStatus?.text = "متوقف"
                progress?.visibility = View.VISIBLE
            }
        }
    }
}

// Size scaled to the 1024-based unit of total, number only
private fun Long.asFileLengthNumber(total: Long): String {
    // Zero or negative sizes print 0, which also keeps log10 from getting a non-positive input.
    if (this <= 0L) return "0"
    // Unit index from the base-1024 logarithm, for example a total of 1536 gives 1.
    val digitGroups = (Math.log10(maxOf(this, total).toDouble()) / Math.log10(1024.0)).toInt()
    // Example: soFar 512 with total 2048 picks unit 1, and 512 / 1024 prints 0.5. The pattern
    // groups thousands and keeps at most one decimal.
    return DecimalFormat("#,##0.#").format(this / Math.pow(1024.0, digitGroups.toDouble()))
}

// Size scaled to its 1024-based unit, followed by the unit name
private val Long.asFileLength: String
    get() {
        if (this <= 0L) return "0"
        val units = arrayOf("بایت", "کیلوبایت", "مگابایت", "گیگابایت", "ترابایت")
        // Works like asFileLengthNumber but uses this value alone and also picks the unit name:
        // 3145728 gives index 2 and prints 3 followed by the third name.
        val digitGroups = (Math.log10(this.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(this / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }
