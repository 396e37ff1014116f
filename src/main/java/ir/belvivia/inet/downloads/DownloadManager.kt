/*
 * Wraps the FileDownloader library in a singleton: init creates the TaskDao and sets up the
 * library. Tasks are then started with one shared FileDownloadListener whose callbacks pass each
 * task id to every subscribed DownloadListener. getAllDownloads merges the tasks stored in taskDao
 * with the library's live status and byte counts. subscribe binds the download service and keeps a
 * single connection listener that reports to all subscribers, and unsubscribe drops it when the
 * last subscriber leaves. Cancel, pause and resume act on tasks by id, and cancel also removes the
 * stored row and the file.
 */
package ir.belvivia.inet.downloads

import android.content.Context
import android.os.Environment
import android.util.Log

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadConnectListener
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils

import io.reactivex.Observable

import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.persistance.TaskDao

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object DownloadManager {

    /**
     * Root for download paths, an "Inet" folder under external storage; createPath builds file
     * paths inside it.
     */
    val downloadDirectory: File = File(Environment.getExternalStorageDirectory(), "Inet/")
    /**
     * Subscribers in registration order; every notify method walks this list, and subscribing the
     * same listener twice makes it receive each event twice.
     */
    private val downloadListeners: MutableList<DownloadListener> = mutableListOf()

    private var serviceConnectionListener: FileDownloadConnectListener? = null
    /**
     * Only set by init, so init must run before any method that touches taskDao, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var taskDao: TaskDao

    fun init(context: Context) {
        taskDao = TaskDao(context)
        FileDownloader.setup(context)
    }

    /**
     * One listener instance is attached to every task this object starts, so each callback tells
     * tasks apart only by their id.
     */
    private val generalFileDownloadListener: FileDownloadListener = object : FileDownloadListener() {

        override fun completed(task: BaseDownloadTask?) {
            task?.let { notifyDownloadCompleted(it.id) }
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            task?.let { notifyDownloadPending(it.id, soFarBytes, totalBytes) }
        }

        // The error is forwarded only when both the task and the throwable are non-null; otherwise
        // it is just printed.
        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            (e as java.lang.Throwable?)?.printStackTrace()
            if (e != null && task != null)
                notifyDownloadError(task.id, e)
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            task?.let {
                Log.d("DownloadManager", "InProgress: ${it.id}")
                notifyDownloadProgress(it.id, soFarBytes, totalBytes)
            }
        }

        // Warnings are ignored and reach no subscriber.
        override fun warn(task: BaseDownloadTask?) = Unit

        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            task?.let { notifyDownloadPaused(it.id) }

        }
    }

    private fun notifyConnectionStatus() {
        for (listener in downloadListeners) {
            // The connection state is read again for each subscriber, not passed in from the
            // connected or disconnected callback.
            listener.onServiceConnectionChanged(FileDownloader.getImpl().isServiceConnected())
        }
    }

    private fun notifyDownloadCompleted(id: Int) {
        for (listener in downloadListeners) {
            listener.onDownloadCompleted(id)
        }
    }

    private fun notifyDownloadError(id: Int, throwable: Throwable) {
        for (listener in downloadListeners) {
            listener.onDownloadError(id, throwable)
        }
    }

    private fun notifyDownloadPaused(id: Int) {
        for (listener in downloadListeners) {
            listener.onDownloadPaused(id)
        }
    }

    private fun notifyDownloadPending(id: Int, soFarBytes: Int, totalBytes: Int) {
        for (listener in downloadListeners) {
            listener.onDownloadPending(id, soFarBytes, totalBytes)
        }
    }

    private fun notifyDownloadProgress(id: Int, soFar: Int, total: Int) {
        for (listener in downloadListeners) {
            listener.onDownloadProgress(id, soFar, total)
        }
    }

    fun createPath(fileName: String): String {
        // For example, "song.mp3" becomes the absolute path of the Inet folder joined with
        // "song.mp3".
        return FileDownloadUtils.generateFilePath(DownloadManager.downloadDirectory.absolutePath, fileName);
    }

    fun getAllDownloads(): MutableList<PersistableDownloadTask> {
        val destination = mutableListOf<PersistableDownloadTask>()
        for (task in taskDao.downloads) {
            // Stored tasks carry no live state, so each one is overwritten with the library's
            // current status for its id and path. Both progress and connected map to PROGRESS, and
            // any other code, such as an unknown id, maps to UNKNOWN.
            task.status = when (FileDownloader.getImpl().getStatus(task.id, task.path)) {
                FileDownloadStatus.error -> DownloadStatus.ERROR
                FileDownloadStatus.pending -> DownloadStatus.PENDING
                FileDownloadStatus.progress, FileDownloadStatus.connected -> DownloadStatus.PROGRESS
                FileDownloadStatus.paused -> DownloadStatus.PAUSED
                FileDownloadStatus.completed -> DownloadStatus.COMPLETED
                else -> DownloadStatus.UNKNOWN
            }
            task.soFar = FileDownloader.getImpl().getSoFar(task.id)
            task.total = FileDownloader.getImpl().getTotal(task.id)
            destination.add(task)
        }
        return destination
    }

    fun getAllDownloadsObservable(): Observable<MutableList<PersistableDownloadTask>> {
        // The download list is read only when a subscriber subscribes, and any exception from the
        // DAO or the library is delivered through onError instead of being thrown.
        return Observable.create { emitter ->
            try {
                emitter.onNext(getAllDownloads())
                emitter.onComplete()
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }
    }

    fun retriveFileSize(url: String): Observable<Int> {
        return Observable.create { emitter ->
            try {
                val httpConn: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                // HttpURLConnection reports -1 when the length is unknown, and that -1 is emitted
                // as is.
                val contentLength = httpConn.contentLength
                httpConn.disconnect()
                emitter.onNext(contentLength)
                emitter.onComplete()
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }
    }

    fun registerServiceConnectionListener() {
        // Any earlier connection listener is removed first, so at most one stays registered with
        // the library.
        if (serviceConnectionListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(serviceConnectionListener)
        }
        serviceConnectionListener = object : FileDownloadConnectListener() {
            override fun connected() {
                notifyConnectionStatus()
            }

            override fun disconnected() {
                notifyConnectionStatus()
            }
        }
        FileDownloader.getImpl().addServiceConnectListener(serviceConnectionListener)
    }

    fun subscribe(downloadListener: DownloadListener) {
        downloadListeners.add(downloadListener)
        // A new subscriber learns the state either right away, when the service is already
        // connected, or later through the connection listener that is registered after binding.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService()
            registerServiceConnectionListener()
        } else {
            downloadListener.onServiceConnectionChanged(true)
        }
    }

    fun unsubscribe(downloadListener: DownloadListener) {
        // The shared connection listener is dropped only when the last subscriber leaves; the
        // next subscribe registers a new one only if the service is disconnected.
        if (downloadListeners.all { it == downloadListener }) {
            FileDownloader.getImpl().removeServiceConnectListener(serviceConnectionListener)
            serviceConnectionListener = null
        }
        downloadListeners.remove(downloadListener)
    }

    fun newPersistableDownloadTask(task: PersistableDownloadTask) {
        // The id returned by start is stored on the task before it is inserted, so the stored row
        // and the library callbacks share the same id.
        val taskId = FileDownloader.getImpl().create(task.downloadUrl)
                .setPath(task.path)
                .setCallbackProgressTimes(100)
                .setListener(generalFileDownloadListener)
                .start()
        task.id = taskId
        Log.d("DownloadManager", "taskId = $taskId")
        // Subscribers hear of the task only when the insert returns a stored task.
        taskDao.insertDownloadTask(task)?.let { notifyDownloadAdded(it) }
    }

    /**
     * Starts a download that is neither stored nor announced to subscribers, always fetching again
     * from scratch, and returns the library id for the caller to track.
     */
    fun newDownloadTask(downloadUrl: String, localPath: String): Int {
        return FileDownloader.getImpl().create(downloadUrl)
                .setPath(localPath)
                .setForceReDownload(true)
                .setCallbackProgressTimes(100)
                .setListener(generalFileDownloadListener)
                .start()
    }

    fun cancelTask(id: Int) {
        // Ids with no stored task are ignored. Otherwise the row is deleted and the download
        // paused before its file is removed, and only then are subscribers told of the cancel.
        taskDao.findDownloadTask(id)?.let {
            taskDao.deleteDownloadTask(id)
            FileDownloader.getImpl().pause(id)
            val file = File(it.path)
            if (file.exists()) {
                file.delete()
            }
            notifyDownloadCanceled(id)
        }
    }

    fun resumeTask(id: Int) {
        taskDao.findDownloadTask(id)?.let {
            // A new library task is built from the stored url and path; the returned id is only
            // logged, and progress reaches subscribers through the shared listener.
            val taskId = FileDownloader.getImpl().create(it.downloadUrl)
                    .setPath(it.path)
                    .setCallbackProgressTimes(100)
                    .setListener(generalFileDownloadListener)
                    .start()
            Log.d("DownloadManager", "taskId = $taskId")
        }
    }

    fun pauseTask(id: Int) {
        // Unlike cancelTask, this pauses any library id without checking taskDao.
        FileDownloader.getImpl().pause(id)
    }

    private fun notifyDownloadAdded(task: PersistableDownloadTask) {
        for (listener in downloadListeners) {
            listener.onDownloadAdded(task)
        }
    }

    private fun notifyDownloadCanceled(id: Int) {
        for (listener in downloadListeners) {
            listener.onDownloadCanceled(id)
        }
    }
}
