/*
 * Stores download and upload task records in two SQLite tables and reads them back as model
 * objects. The constructor opens one writable database through the open helper, and every method
 * shares that handle. All methods except findDownloadTask and getUploadsObservable lock on this
 * instance, so insertOrUpdate's update-then-insert pair cannot interleave with other locked calls.
 * Reads walk the cursor from its last row to its first. getUploadsObservable defers the uploads
 * read to UploadsSubscriber, so the read runs on subscription.
 */
package ir.belvivia.inet.persistance

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import io.reactivex.Observable

import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.service.upload.UploadStatus

class TaskDao(context: Context) {
    private val db: SQLiteDatabase

    /**
     * Opening happens eagerly here, so creating a TaskDao may run the helper's onCreate or
     * onUpgrade on the calling thread.
     */
    init {
        val helper = TasksManagerDBOpenHelper(context)
        db = helper.writableDatabase
    }

    val downloads: List<PersistableDownloadTask>
        @Synchronized get() {
            val tasks = ArrayList<PersistableDownloadTask>()

            // Starting at moveToLast and stepping with moveToPrevious yields the reverse of the
            // query's row order; on an empty table moveToLast fails and an empty list is returned.
            db.rawQuery("SELECT * FROM downloads", null).use { cursor ->
                if (cursor.moveToLast()) {
                    do {
                        val mdl = PersistableDownloadTask()
                        mdl.id = cursor.getInt(cursor.getColumnIndex("id"))
                        mdl.remoteId = cursor.getString(cursor.getColumnIndex("remote_id"))
                        mdl.title = cursor.getString(cursor.getColumnIndex("title"))
                        mdl.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"))
                        mdl.path = cursor.getString(cursor.getColumnIndex("path"))
                        mdl.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"))
                        mdl.channelName = cursor.getString(cursor.getColumnIndex("channel_name"))
                        mdl.description = cursor.getString(cursor.getColumnIndex("description"))
                        mdl.channelId = cursor.getString(cursor.getColumnIndex("channel_id"))
                        mdl.ownerName = cursor.getString(cursor.getColumnIndex("owner_name"))
                        mdl.ownerId = cursor.getString(cursor.getColumnIndex("owner_id"))
                        tasks.add(mdl)

                    } while (cursor.moveToPrevious())
                }
            }
            return tasks
        }
    internal val uploads: List<PersistableUploadTask>
        @Synchronized get() {
            val tasks = ArrayList<PersistableUploadTask>()

            db.rawQuery("SELECT * FROM uploads", null).use { cursor ->
                if (cursor.moveToLast()) {
                    do {
                        val mdl = PersistableUploadTask()
                        mdl.id = cursor.getInt(cursor.getColumnIndex("id"))
                        mdl.uploadId = cursor.getString(cursor.getColumnIndex("upload_id"))
                        mdl.title = cursor.getString(cursor.getColumnIndex("title"))
                        // The uploads table names these columns downloadUrl and channelName in
                        // camel case, unlike the snake_case names in downloads.
                        mdl.url = cursor.getString(cursor.getColumnIndex("downloadUrl"))
                        mdl.path = cursor.getString(cursor.getColumnIndex("path"))
                        mdl.totalSize = cursor.getLong(cursor.getColumnIndex("total_size"))
                        mdl.channel = cursor.getString(cursor.getColumnIndex("channelName"))
                        mdl.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"))
                        mdl.description = cursor.getString(cursor.getColumnIndex("description"))
                        // Stored codes 1 to 4 map to PENDING, UPLOADING, PAUSED and ERROR; any
                        // other value, such as 0 or 5, becomes UNKNOWN.
                        mdl.status = when (cursor.getInt(cursor.getColumnIndex("status"))) {
                            1 -> UploadStatus.PENDING
                            2 -> UploadStatus.UPLOADING
                            3 -> UploadStatus.PAUSED
                            4 -> UploadStatus.ERROR
                            else -> UploadStatus.UNKNOWN
                        }
                        mdl.uploadStartIndex = cursor.getLong(cursor.getColumnIndex("upload_start_index"))
                        // Progress restarts from the persisted start index, so a reloaded task
                        // reports soFar equal to uploadStartIndex, e.g. 4096 when 4096 was stored.
                        mdl.soFar = mdl.uploadStartIndex
                        tasks.add(mdl)

                    } while (cursor.moveToPrevious())
                }
            }
            return tasks
        }
    @Synchronized
    fun insertDownloadTask(task: PersistableDownloadTask): PersistableDownloadTask? {
        val values = ContentValues()
        values.put("id", task.id)
        values.put("remote_id", task.remoteId)
        values.put("title", task.title)
        values.put("download_url", task.downloadUrl)
        values.put("path", task.path)
        values.put("channel_name", task.channelName)
        values.put("thumbnail", task.thumbnail)
        values.put("description", task.description)
        values.put("channel_id", task.channelId)
        values.put("owner_id", task.ownerId)
        values.put("owner_name", task.ownerName)

        val result = db.insert("downloads", null, values)

        // insert returns -1 on failure, such as an id already present in the primary key column,
        // and the caller then gets null instead of the task.
        return if (result == -1L) null else task
    }
    @Synchronized
    fun deleteDownloadTask(taskId: Int): Boolean {
        var result = false
        try {
            db.delete("downloads", "id=?", arrayOf(taskId.toString()))
            // True whenever delete does not throw, even when no row had that id.
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @Synchronized
    fun deleteUploadTask(taskId: String): Boolean {
        db.delete("uploads", "upload_id=?", arrayOf(taskId))
        // Always reports true; the deleted row count from delete is not checked.
        return true
    }

    @Synchronized
    fun deleteAllUploads(): Int {
        // A null where clause removes every row, and the returned count is how many were removed.
        return db.delete("uploads", null, null)
    }
    @Synchronized
    fun insertUploads(uploads: List<PersistableUploadTask>) {
        // Each task gets its own insert with no surrounding transaction, and a failed insert's -1
        // is discarded, so the remaining tasks are still inserted.
        for (task in uploads) {
            insertUploadTask(task)
        }
    }

    @Synchronized
    private fun insertUploadTask(model: PersistableUploadTask): PersistableUploadTask {
        // The model is returned unchanged whether or not the insert succeeded.
        db.insert("uploads", null, model.toContentValues())
        return model
    }
    @Synchronized
    fun updateUploadTask(task: PersistableUploadTask): Int {
        // Rows are matched by upload_id, not id; the result is the number of rows changed, 0 when
        // no row has that upload_id.
        return db.update("uploads", task.toContentValues(), "upload_id=?", arrayOf(task.uploadId))
    }
    @Synchronized
    fun insertOrUpdate(task: PersistableUploadTask) {
        // Zero updated rows means no row has this upload_id yet, so the task is inserted; the
        // nested synchronized calls re-enter this instance's monitor.
        if (updateUploadTask(task) == 0) {
            insertUploadTask(task)
        }
    }
    fun findDownloadTask(id: Int): PersistableDownloadTask? {
        val tasks = ArrayList<PersistableDownloadTask>()
        db.query("downloads", null, "id=?", arrayOf(id.toString()), null, null, null).use { cursor ->
            if (cursor.moveToLast()) {
                do {
                    val mdl = PersistableDownloadTask()
                    mdl.id = cursor.getInt(cursor.getColumnIndex("id"))
                    mdl.remoteId = cursor.getString(cursor.getColumnIndex("remote_id"))
                    mdl.title = cursor.getString(cursor.getColumnIndex("title"))
                    mdl.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"))
                    mdl.path = cursor.getString(cursor.getColumnIndex("path"))
                    mdl.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"))
                    mdl.channelName = cursor.getString(cursor.getColumnIndex("channel_name"))
                    mdl.description = cursor.getString(cursor.getColumnIndex("description"))
                    mdl.channelId = cursor.getString(cursor.getColumnIndex("channel_id"))
                    mdl.ownerName = cursor.getString(cursor.getColumnIndex("owner_name"))
                    mdl.ownerId = cursor.getString(cursor.getColumnIndex("owner_id"))
                    tasks.add(mdl)

                } while (cursor.moveToPrevious())
            }
        }

        // id is the primary key, so at most one row matches; firstOrNull returns it, or null when
        // the id is absent.
        return tasks.firstOrNull()
    }

    /**
     * Observable.create defers the work, so each subscriber triggers a fresh read of uploads.
     */
    fun getUploadsObservable(): Observable<List<PersistableUploadTask>> = Observable.create(UploadsSubscriber(this))

    companion object
}
