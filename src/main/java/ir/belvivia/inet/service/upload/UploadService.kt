/*
 * Runs file uploads in a foreground service, keeping tasks in memory by upload id and persisting
 * them through TaskDao. onCreate loads saved tasks, and the first onStartCommand restarts pending
 * ones and starts a one-second progress tick. requestUpload, pauseUpload and cancelUpload change
 * tasks. start runs each upload through InetClient and records its subscription in
 * uploadDisposablesMap, and listeners hear every state change. shutdown disposes all subscriptions
 * and rewrites the stored task list from memory.
 */
package ir.belvivia.inet.service.upload

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.github.landetra.mushtudroid.extensions.reactivex.subscribeBy
import com.github.landetra.mushtudroid.service.Service
import com.github.landetra.mushtudroid.wrappers.reactivex.ObservableSubscriber

import io.belvivia.inet.client.InetClient
import io.belvivia.inet.model.FileDetails
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.persistance.TaskDao

import java.io.File
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

class UploadService : Service() {

    companion object

    @Inject
    @field:Named("inet")
    lateinit var inetClient: InetClient
    /**
     * Makes onStartCommand start pending uploads and the progress timer once per run; shutdown
     * resets it.
     */
    private var isRunning = false

    /**
     * requestUpload refuses a sixth new id here, but tasks loaded in onCreate are added without
     * that check.
     */
    val uploadTasks = hashMapOf<String, PersistableUploadTask>()
    val listeners = mutableListOf<UploadListener>()
    private val otherDisposables = CompositeDisposable()
    /**
     * Holds the live subscription per upload id; the entry is removed on pause, cancel, completion
     * or error.
     */
    val uploadDisposablesMap = hashMapOf<String, io.reactivex.disposables.Disposable>()
    lateinit var taskDao: TaskDao

    override fun onBind(intent: Intent?): IBinder? = Uploader(this)

    override fun onCreate() {
        super.onCreate()
        // Goes foreground first, as a started service on Android O and later must do so promptly.
        startForegroundService()

        InetApplication.graph.inject(this)

        taskDao = TaskDao(this)
        uploadTasks.clear()
        isRunning = false

        // blockingFirst holds onCreate until the DAO emits the stored uploads.
        val list = taskDao.getUploadsObservable().blockingFirst()
        list.forEach { uploadTasks[it.uploadId] = it }

        // No subscription survives a restart, so UPLOADING tasks become PENDING for onStartCommand
        // to resume from their saved uploadStartIndex.
        uploadTasks.values.forEach {
            if (it.status == UploadStatus.UPLOADING)
                it.status = UploadStatus.PENDING
        }

        Log.d("UploadService", "service created.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        if (!isRunning) {
            // These ids are already in uploadTasks, so requestUpload takes its resume path and
            // keeps each uploadStartIndex.
            val pendingTasks = uploadTasks.values.filter { it.status == UploadStatus.PENDING }
            pendingTasks.forEach { requestUpload(it) }
            // periodically push the progress of running uploads to the listeners
            otherDisposables.add(Observable.interval(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                    notifyProgressListeners()
                })
            isRunning = true
        }
        sendBroadcast(Intent("com.github.landetra.mushtudroid.service.started"))
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    private fun startForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TODO("VERSION.SDK_INT < O")
            }
            // An IMPORTANCE_NONE channel keeps the required foreground notification from showing
            // or sounding.
            val channel = NotificationChannel("inet_download", "inet_download_channel", NotificationManager.IMPORTANCE_NONE)
            channel.description = "inet_download_channel"
            channel.enableLights(true)
            channel.setShowBadge(false)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)

            startForeground(1, NotificationCompat.Builder(this, "inet_download").run {
                setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 8.0+
                setOngoing(true)
                setSmallIcon(android.R.drawable.stat_sys_download)

                setContentTitle(application.resources.getString(R.string.inet))
                setPriority(NotificationCompat.PRIORITY_MIN)
                build()
            })
        }
    }

    override fun onDestroy() {
        shutdown()
        super.onDestroy()
        Log.d("UploadService", "service destroyed.")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        shutdown()
        super.onTaskRemoved(rootIntent)
    }

    private fun shutdown() {
        otherDisposables.clear()
        listeners.clear()
        uploadDisposablesMap.values.forEach {
            if (!it.isDisposed)
                it.dispose()
        }
        uploadDisposablesMap.clear()
        // Storage is replaced by the in-memory map, so paused, errored and pending tasks are there
        // for the next onCreate.
        taskDao.deleteAllUploads()
        taskDao.insertUploads(uploadTasks.values.toList())
        isRunning = false
    }

    private fun notifyProgressListeners() {
        // Each listener gets one call per UPLOADING task per tick, with soFar as last set by
        // start's onNext.
        uploadTasks.values.filter { it.status == UploadStatus.UPLOADING }.forEach {
            listeners.forEach { listener ->
                listener.onProgress(it.uploadId, it.soFar, it.totalSize)
            }
        }
    }

    private fun notifyUploadError(throwable: Throwable, uploadTask: PersistableUploadTask) {
        listeners.forEach { it.onError(throwable, uploadTask.uploadId) }
    }

    private fun notifyUploadComplete(uploadTask: PersistableUploadTask) {
        listeners.forEach { it.onComplete(uploadTask.uploadId) }
    }

    fun requestUpload(uploadTask: PersistableUploadTask) {
        // Only a new id can overflow; a known id is never rejected, so retrying an existing task
        // works even with five tracked.
        if (uploadTasks.containsKey(uploadTask.uploadId).not() && uploadTasks.size == 5) {
            throw UploadQueueFullException()
        }
        if (uploadTasks.containsKey(uploadTask.uploadId).not()) {
            // A leftover subscription for an untracked id is disposed so two uploads never update
            // one task.
            if (uploadDisposablesMap.containsKey(uploadTask.uploadId)) {
                uploadDisposablesMap[uploadTask.uploadId]?.let {
                    if (!it.isDisposed)
                        it.dispose()
                    uploadDisposablesMap.remove(uploadTask.uploadId)
                }
            }
            uploadTask.status = UploadStatus.PENDING
            // A new task always starts from offset zero, whatever values it came with.
            uploadTask.soFar = 0
            uploadTask.uploadStartIndex = 0
            uploadTasks[uploadTask.uploadId] = uploadTask
            start(uploadTask)
            listeners.forEach { it.onNewUpload(uploadTask) }
        } else {
            // For a known id, a live subscription or a null entry means it is already running, so
            // nothing restarts. After pauseUpload there is no entry, so start resumes from
            // uploadStartIndex.
            if (uploadDisposablesMap.containsKey(uploadTask.uploadId)) {
                val disposable = uploadDisposablesMap[uploadTask.uploadId]
                if (disposable == null || !disposable.isDisposed)
                    return
            }
            uploadDisposablesMap.remove(uploadTask.uploadId)
            uploadTask.status = UploadStatus.PENDING
            start(uploadTask)
        }
    }

    fun pauseUpload(uploadId: String) {
        val task = uploadTasks[uploadId] ?: return
        // Removing the entry is what lets a later requestUpload resume this id; the task keeps its
        // progress in uploadTasks.
        uploadDisposablesMap.remove(uploadId)?.dispose()
        task.status = UploadStatus.PAUSED
        taskDao.updateUploadTask(task)
        listeners.forEach { it.onPaused(uploadId) }
    }

    fun cancelUpload(uploadId: String) {
        // Unlike pause, cancel drops the task from memory and storage, so a later request for the
        // id starts over at zero.
        uploadDisposablesMap.remove(uploadId)?.dispose()
        uploadTasks.remove(uploadId)
        taskDao.deleteUploadTask(uploadId)
        listeners.forEach { it.onCanceled(uploadId) }
    }

    private fun start(uploadTask: PersistableUploadTask) {
        // Declared outside the try so the catch can close a stream opened before the failure.
        var stream: java.io.InputStream? = null
        try {
            val file = File(uploadTask.path)
            // The name is a fixed prefix plus the extension, and the MIME type is video/ plus the
            // extension; for example, clip.mp4 gives video/mp4.
            val fileDetails = FileDetails(
                file.inputStream().also { stream = it },
                "landetra.${file.extension}",
                file.length(),
                "video/${file.extension}"
            )

            // uploadStartIndex lets a resumed task continue from the offset its last onNext
            // stored.
            val uploader = inetClient.uploadFile(fileDetails, uploadTask.uploadStartIndex, uploadTask.url)

            taskDao.insertOrUpdate(uploadTask)
            uploadDisposablesMap[uploadTask.uploadId] = ObservableSubscriber.build(uploader) {
                // Each emission's first value becomes both the resume offset and the reported
                // progress, and it marks the task UPLOADING.
                onNext = {
                    uploadTasks[uploadTask.uploadId]?.uploadStartIndex = it.first
                    uploadTasks[uploadTask.uploadId]?.soFar = it.first
                    uploadTasks[uploadTask.uploadId]?.status = UploadStatus.UPLOADING
                }

                onComplete = {
                    uploadDisposablesMap.remove(uploadTask.uploadId)
                    uploadTasks.remove(uploadTask.uploadId)
                    taskDao.deleteUploadTask(uploadTask.uploadId)
                    notifyUploadComplete(uploadTask)
                }

                // Drops the subscription and persists the task as ERROR; listeners are told
                // separately in onErrorDoLast.
                onErrorDoFirst = {
                    (it as java.lang.Throwable).printStackTrace()
                    uploadDisposablesMap.remove(uploadTask.uploadId)
                    uploadTasks[uploadTask.uploadId]?.status = UploadStatus.ERROR
                    taskDao.updateUploadTask(uploadTasks[uploadTask.uploadId]!!)
                }

                onErrorDoLast = {
                    notifyUploadError(it, uploadTask)
                }

            }.subscribe()

        } catch (ex: Exception) {
            // A failure before subscribing, such as an unreadable file, marks the task ERROR and
            // notifies listeners instead of throwing to the caller.
            stream?.close()
            uploadTasks[uploadTask.uploadId]?.status = UploadStatus.ERROR
            taskDao.updateUploadTask(uploadTasks[uploadTask.uploadId]!!)
            notifyUploadError(ex, uploadTask)
        }
    }
}
