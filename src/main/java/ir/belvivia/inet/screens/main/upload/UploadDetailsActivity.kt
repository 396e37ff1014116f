/*
 * Collects a video's details from an embedded form, registers an upload with the server, and hands
 * a persistable task to a bound upload service. onCreate shows a player for the incoming video
 * beside the details form, then binds the service and keeps its binder as an Uploader. The done
 * action reads the form and chains an upload-registration call into a details call, running the
 * chain as a worker tracked under one id. On completion the result becomes a PersistableUploadTask
 * queued on the uploader, and the activity finishes with RESULT_OK; errors stop the worker and
 * clear the progress snackbar.
 */
package ir.belvivia.inet.screens.main.upload

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import com.github.landetra.mushtudroid.fragment.player.PlayerFragment
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.VideoUpload

import ir.belvivia.inet.R
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.service.upload.UploadQueueFullException
import ir.belvivia.inet.service.upload.UploadService
import ir.belvivia.inet.service.upload.Uploader
import ir.belvivia.inet.widget.InetToolbar

import java.io.File

class UploadDetailsActivity : BaseActivity() {

    var snackBar: Snackbar? = null
    /**
     * Filled from the binder in onServiceConnected; null until that binder arrives or when it is
     * not an Uploader, and then the safe call at startUpload skips queuing.
     */
    var uploader: Uploader? = null
    /**
     * Assigned in onCreate before any menu action can read it; it is both the player's source and
     * the file path stored on the task.
     */
    private lateinit var videoUri: String
    /**
     * Fixed per activity instance, so startWorker and both callbacks' stopWorker calls address the
     * same worker.
     */
    val uploadWorkerId = WorkersContainer.getUniqueId()

    /**
     * onServiceDisconnected leaves uploader holding whatever it last received.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            uploader = service as? Uploader
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_details)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        title = getString(R.string.title_activity_upload_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The launching intent must carry a "video_uri" string, because a missing extra cannot be
        // stored in this non-null field.
        videoUri = intent.getStringExtra("video_uri")
        // Only on a fresh start: after recreation the fragment manager restores both fragments,
        // and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.playerContainer, PlayerFragment.default(videoUri) as Fragment)
                .commitNowAllowingStateLoss()
            // This tag is how onOptionsItemSelected finds the form later.
            supportFragmentManager.beginTransaction()
                .add(R.id.frameContainer, UploadDetailsFragment(), "upload_details_fragment").commitNowAllowingStateLoss()

        }

        // The binder arrives asynchronously, so a quick tap on done can run while uploader is
        // still null.
        bindService(Intent(this, UploadService::class.java), mServiceConnection, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding made in onCreate is released whether or not its binder has arrived.
        unbindService(mServiceConnection)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_upload_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_done -> {

                val frag = supportFragmentManager.findFragmentByTag(
                    "upload_details_fragment"
                )

                try {
                    (frag as? UploadDetailsFragment)?.let { fragment ->
                        val info = VideoUpload()
                        info.localPath = videoUri
                        info.title = fragment.videoTitle
                        info.description = fragment.videoDescription
                        info.channelId = fragment.selectedChannelId
                        // A missing category throws here, before any request, and the empty catch
                        // below swallows it, so nothing is sent and no snackbar appears.
                        info.categoryId = fragment.category?.id ?: throw UploadDetailsFragment.ValidationException()
                        info.channelId = fragment.selectedChannelId
                        // A name is stored only when the spinner's position is neither 0 nor -1:
                        // position 2 yields its item as a String, while position 0 or no selection
                        // yields null.
                        info.channelName =
                                if (fragment.view!!.findViewById<Spinner>(R.id.channelsSpinner).selectedItemPosition != 0
                                    && fragment.view!!.findViewById<Spinner>(R.id.channelsSpinner).selectedItemPosition != -1
                                ) {
                                    fragment.view!!.findViewById<Spinner>(R.id.channelsSpinner).selectedItem as? String
                                } else null
                        // Blank input becomes an empty string; other text is kept as typed,
                        // surrounding spaces included, so "  " gives "" but " a " stays " a ".
                        info.inputTags = if (fragment.view!!.findViewById<EditText>(R.id.txtInputVideoTags).text.isNullOrBlank())
                            ""
                        else
                            fragment.view!!.findViewById<EditText>(R.id.txtInputVideoTags).text.toString()

                        info.metaKeywords = if (fragment.view!!.findViewById<EditText>(R.id.txtInputVideoMetaKeywords).text.isNullOrBlank())
                            ""
                        else
                            fragment.view!!.findViewById<EditText>(R.id.txtInputVideoMetaKeywords).text.toString()

                        // The snackbar shows while a submit runs; a failed submit dismisses and
                        // clears it, so the next try shows a new one.
                        if (snackBar == null) {
                            snackBar = Snackbar.make(
                                findViewById<LinearLayout>(R.id.activityContentView),
                                "در حال ارسال اطلاعات...",
                                Snackbar.LENGTH_INDEFINITE
                            )
                            snackBar?.show()
                        }

                        // Register the upload first, then send the video's details for it
                        val observable = inetClient.initUpload()
                            .flatMap {
                                // The returned id and url are stored on info because both the
                                // details call and the later task need them.
                                info.uploadId = it.id
                                info.uploadUrl = it.url!!
                                // Null channel, tags and keywords go out as empty strings, and the
                                // last two arguments are always empty.
                                inetClient.completeUpload(
                                    info.uploadId,
                                    info.title,
                                    info.description,
                                    info.categoryId.toLong(),
                                    info.channelId ?: "",
                                    info.inputTags ?: "",
                                    info.metaKeywords ?: "",
                                    "",
                                    ""
                                )
                            }

                        val worker = ObservableWorker.create(observable)
                        // The worker is registered before subscribing, so the callbacks'
                        // stopWorker calls always find it.
                        startWorker(worker, uploadWorkerId)
                        worker.subscribe(ObservableWorker.createCallback {
                            onComplete = {

                                stopWorker(uploadWorkerId)
                                snackBar?.dismiss()

                                val task = PersistableUploadTask()
                                task.uploadId = info.uploadId
                                task.url = info.uploadUrl
                                task.channel = info.channelName
                                task.title = info.title
                                task.path = info.localPath ?: ""
                                task.totalSize = File(info.localPath).length()

                                // A full queue throws here, outside the stream, so it is handed
                                // to the error handler below by hand.
                                try {
                                    // The task's size comes from File.length, which is 0 for a
                                    // missing file; after queuing, the activity returns RESULT_OK
                                    // and closes.
                                    uploader?.startUpload(task)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                } catch (e: UploadQueueFullException) {
                                    // onErrorDoFirst is the property assigned just below; it is
                                    // already set by the time onComplete can run.
                                    onErrorDoFirst?.invoke(e)
                                }
                            }
                            // Clearing the snackbar lets the next submit show a fresh one; only a
                            // full queue adds a toast, and other errors just remove the snackbar.
                            onErrorDoFirst = {
                                stopWorker(uploadWorkerId)
                                snackBar?.dismiss()
                                snackBar = null
                                if (it is UploadQueueFullException){
                                    Toast.makeText(this@UploadDetailsActivity, "لطفا صف آپلودهای خود را خالی کنید.", Toast.LENGTH_LONG).show()
                                }
                            }
                        })

                    }
                } catch (err: UploadDetailsFragment.ValidationException) {
                }
                // True even after a validation failure, so the done item counts as handled either
                // way.
                return true
            }
        }
        // Other items, including the up button enabled in onCreate, go to the superclass.
        return super.onOptionsItemSelected(item)
    }

}
