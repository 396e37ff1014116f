/*
 * Tests the video upload flow from end to end: picking a recorded video from a fake media store,
 * filling in its details, UploadService sending it to the test server, the uploads page that shows
 * and controls uploads, and editing and deleting the user's own videos. Most tests start
 * UploadService through Robolectric and register its binder, so screens that bind to it get that
 * same instance. Tests that interrupt an upload move RxJava's io work onto one background thread,
 * stop the upload while holding the server's lock, then put io work back on the trampoline
 * scheduler. To prove an upload resumed from its saved offset, the tests change the file's first
 * byte before resuming and compare the server's bytes with the original file.
 */
package ir.belvivia.inet.screens.main.upload

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.github.landetra.mushtudroid.fragment.player.PlayerFragment
import io.belvivia.inet.model.Video
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.UploadViewHolder
import ir.belvivia.inet.model.PersistableUploadTask
import ir.belvivia.inet.persistance.TaskDao
import ir.belvivia.inet.service.upload.UploadService
import ir.belvivia.inet.service.upload.UploadStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** The device's media store, holding the one video a test records. */
class RecordedVideoStore : ContentProvider() {
    /**
     * Kept in the companion so that the provider instance Robolectric creates reads the path the
     * test set; it must be set before the provider is queried.
     */
    companion object { var path = "" }

    override fun onCreate() = true
    /**
     * Selection, order and uri are ignored, and every query returns the same single row.
     * MatrixCursor.addRow needs exactly as many values as the projection has columns, so only a
     * six-column query works here.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("1", "", "trip", path, "trip.mp4", "65000")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class UploadTest : AppTestCase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lives for one test and is shut down after it, so an upload left running cannot leak into the
     * next test.
     */
    private val uploadThread = Executors.newSingleThreadExecutor()

    @After
    fun stopUploadThread() {
        uploadThread.shutdownNow()
    }

    /** Big enough that an upload is still going when the test looks at it. */
    private val bigSize = 3_000_000

    /**
     * Seeding Random with the size makes the content the same on every run for a given size.
     */
    private fun video(size: Int) = File.createTempFile("video", ".mp4").apply { writeBytes(Random(size).nextBytes(size)) }

    /** Android's part: creates and starts UploadService and hands its binder to whoever binds it. */
    private fun startUploadService(): ServiceController<UploadService> {
        // The service is created and started with flags 0 and start id 1, then its binder is
        // registered for its intent. Screens that bind afterwards therefore connect to this exact
        // instance, so it must run before they bind.
        val controller = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, UploadService::class.java),
                ComponentName(app, UploadService::class.java), controller.get().onBind(null))
        return controller
    }

    /**
     * Measuring with spec 0 (unspecified) and laying out 100,000 pixels tall makes the
     * RecyclerView create holders for every row, so findViewHolderForAdapterPosition finds rows
     * below the fold too.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 100_000) }

    /**
     * Depth-first in child order: each child is checked before its own descendants, and the first
     * match is returned, or null if none is found.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            (child as? ViewGroup)?.find(type)?.let { return it }
        }
        return null
    }

    /** Uploads from here on run on a thread of their own, so that a test can stop one half way. */
    private fun uploadOnAThreadOfTheirOwn() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(uploadThread) }

    /**
     * Waits until the server holds 8 chunks of the upload, then calls stop while the server takes
     * no chunk (it serves one request at a time, under its own lock), and waits for the upload to end.
     */
    private fun stopHalfWay(uploadId: String, stop: () -> Unit) {
        // Polls until 400,000 bytes are on the server, running the main looper each turn so
        // results posted to it are handled.
        while ((server.uploadedBytes(uploadId)?.size ?: 0) < 400_000) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(2) }
        synchronized(server) {
            shadowOf(Looper.getMainLooper()).idle()
            stop()
        }
        // The executor has one thread, so this empty task runs only after the upload's work on
        // that thread has finished; the wait is capped at 10 seconds.
        uploadThread.submit {}.get(10, TimeUnit.SECONDS)
        // Later io work runs at once on the calling thread again, so the rest of the test needs no
        // waiting on the upload thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        idle()
    }

    private fun await(done: () -> Boolean) {
        // Up to 1000 tries with a 10 ms sleep, about ten seconds plus idle time, before it fails.
        repeat(1000) { if (done()) return; idle(); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /**
     * An upload leaves uploadTasks when it finishes or is cancelled, so an empty map means no
     * upload is still running.
     */
    private fun awaitUploads(service: UploadService) = await { service.uploadTasks.isEmpty() }

    private fun newTask(client: io.belvivia.inet.client.InetClient, file: File) = PersistableUploadTask().apply {
        // Asks the server for a new upload id and target url; a null url fails the test here.
        val info = client.initUpload().blockingFirst()
        uploadId = info.id
        url = info.url!!
        path = file.path
        title = "سفر"
        totalSize = file.length()
    }

    @Test
    fun pickedVideoIsUploadedWithItsDetails() {
        signIn()
        val file = video(180_000)
        RecordedVideoStore.path = file.path
        Robolectric.setupContentProvider(RecordedVideoStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val service = startUploadService().get()

        val browser = Robolectric.buildActivity(VideoBrowserActivity::class.java).setup().get()
        idle()
        browser.findViewById<RecyclerView>(ir.belvivia.android.videobrowser.R.id.recyclerView).laidOut()
                .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(browser).nextStartedActivityForResult
        // The request code the browser uses to ask for the picked video's details.
        assertEquals(3, pick.requestCode)

        val details = Robolectric.buildActivity(UploadDetailsActivity::class.java, pick.intent).setup().get()
        idle()
        val form = details.supportFragmentManager.findFragmentByTag("upload_details_fragment")!!.view!!
        form.findViewById<EditText>(R.id.txtInputVideoTitle).setText("سفر به شمال")
        form.findViewById<EditText>(R.id.txtInputVideoDescription).setText("جاده چالوس")
        form.findViewById<EditText>(R.id.txtInputVideoTags).setText("سفر, جاده")
        form.findViewById<EditText>(R.id.txtInputVideoMetaKeywords).setText("شمال")
        val channels = form.findViewById<Spinner>(R.id.channelsSpinner)
        assertEquals(listOf("انتخاب کانال", "ورزش امروز"), (0 until channels.count).map { channels.getItemAtPosition(it) })
        // Index 1 skips the first entry, which the list above shows is a prompt, and picks the one
        // channel.
        channels.setSelection(1, false)

        form.findViewById<View>(R.id.txtInputVideoCategory).performClick()
        val pickCategory = shadowOf(details).nextStartedActivityForResult
        val categories = Robolectric.buildActivity(VideoCategoriesActivity::class.java, pickCategory.intent).setup().get()
        // Typing into the category search narrows the list to the single match asserted below.
        categories.findViewById<ViewGroup>(R.id.search_view).find(EditText::class.java)!!.setText("آموز")
        idle()
        val list = categories.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(categories.isFinishing)
        // Robolectric does not carry a result between activities, so the categories screen's
        // result is handed to the details screen by hand.
        shadowOf(details).receiveResult(pickCategory.intent, shadowOf(categories).resultCode, shadowOf(categories).resultIntent)
        idle()
        assertEquals("آموزشی", form.findViewById<TextView>(R.id.txtInputVideoCategory).text.toString())

        shadowOf(details).clickMenuItem(R.id.action_done)
        idle()
        assertTrue(details.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // The running upload keeps the service in the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val uploaded = details.inetClient.loadVideosByOwner("u1", 1, 10).blockingFirst().response()!!.body()!!
                .single { it.title == "سفر به شمال" }
        // The tags field is split at the comma with the space trimmed, giving a list of two tags.
        assertEquals(listOf("جاده چالوس", "آموزشی", "c1", listOf("سفر", "جاده")),
                listOf(uploaded.overview, uploaded.categoryName, uploaded.channelId, uploaded.tags))
        // The upload id is the last path segment of the video's url, and the server's bytes for it
        // must match the file exactly.
        assertArrayEquals(file.readBytes(), server.uploadedBytes(uploaded.videoUrl.substringAfterLast("/")))
        assertTrue(service.uploadTasks.isEmpty())

        // Handing RESULT_OK back to the browser must make it finish with RESULT_OK too.
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
    }

    @Test
    fun previewPlayerShowsItsStateAfterAStopAndLetsGoOfItsOldViewOnRotation() {
        signIn()
        val details = Robolectric.buildActivity(UploadDetailsActivity::class.java,
                Intent(app, UploadDetailsActivity::class.java).putExtra("video_uri", video(1000).path)).setup()
        idle()
        val player = details.get().supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().single()
        fun button(id: Int) = player.view!!.findViewById<View>(id)
        // The pause button is shown, so the preview starts playing as soon as it opens.
        assertEquals(View.VISIBLE, button(R.id.exo_pause).visibility)

        // the user leaves the app and comes back to the same screen
        details.pause().stop()
        idle()
        details.restart().resume()
        idle()
        // After stop and restart the player is paused, so the play button is shown.
        assertEquals(View.VISIBLE, button(R.id.exo_play).visibility)
        button(R.id.exo_play).performClick()
        idle()
        assertEquals(View.VISIBLE, button(R.id.exo_pause).visibility)

        val oldView = player.simplePlayerView!!
        RuntimeEnvironment.setQualifiers("+land")
        details.configurationChange(app.resources.configuration)
        idle()
        // After rotation the old view must no longer hold the player, and the new view holds the
        // same ExoPlayer instance.
        assertNull(oldView.player)
        assertSame(player.exoPlayer, player.simplePlayerView!!.player)
    }

    @Test
    fun uploadQueueIsKeptAcrossARestartAndGoesOnWhereItStopped() {
        signIn()
        val file = video(bigSize)
        val original = file.readBytes()
        val first = startUploadService()
        val task = newTask(first.get().inetClient, file)
        uploadOnAThreadOfTheirOwn()
        first.get().requestUpload(task)
        // Destroying the service mid-upload stands for the app being killed while the upload runs.
        stopHalfWay(task.uploadId) { first.destroy() }

        val kept = TaskDao(app).uploads.single()
        assertEquals(task.uploadId, kept.uploadId)
        // The saved start index must show some progress was recorded and the file was not fully
        // sent.
        assertTrue(kept.uploadStartIndex in 50_000 until bigSize)
        // A restart that sent the file again from its start would send this byte too.
        file.writeBytes(original.copyOf().also { it[0] = (it[0] + 1).toByte() })

        // The second service is given no task, so it can only resume the upload it reads back from
        // TaskDao.
        val second = startUploadService().get()
        awaitUploads(second)
        // Bytes equal to the original, not the changed file, prove the upload resumed from the
        // saved offset.
        assertArrayEquals(original, server.uploadedBytes(task.uploadId))
        assertTrue(TaskDao(app).uploads.isEmpty())
    }

    @Test
    fun aVideoPickedAfterTheBrowserIsRecreatedOpensItsDetails() {
        RecordedVideoStore.path = video(1000).path
        Robolectric.setupContentProvider(RecordedVideoStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The browser is recreated before the pick, so the click handling must still work after
        // recreation.
        val browser = Robolectric.buildActivity(VideoBrowserActivity::class.java).setup().recreate().get()
        idle()
        browser.findViewById<RecyclerView>(ir.belvivia.android.videobrowser.R.id.recyclerView).laidOut()
                .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(UploadDetailsActivity::class.java.name, shadowOf(browser).nextStartedActivityForResult.intent.component!!.className)
    }

    private fun uploadsPage(): UploadsFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Hosting the page in a plain AppCompatActivity tests it apart from the app's own screens.
        val page = UploadsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        return page
    }

    @Test
    fun uploadsPageLetsGoOfTheServiceWhenItsViewGoesBeforeTheServiceConnects() {
        signIn()
        startUploadService()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = UploadsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Removed at once with commitNow, before idle runs, so the view is gone before the service
        // connection arrives; no binding may be left behind.
        host.supportFragmentManager.beginTransaction().remove(page).commitNow()
        idle()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    private fun UploadsFragment.row(index: Int) = view!!.findViewById<RecyclerView>(R.id.uploadsRecycler).laidOut()
            .findViewHolderForAdapterPosition(index) as UploadViewHolder

    private fun UploadViewHolder.menu(action: Int) = popup.menu.performIdentifierAction(action, 0)

    @Test
    fun uploadsPageShowsProgressAndPausesAndResumesAnUpload() {
        signIn()
        val service = startUploadService().get()
        val page = uploadsPage()
        val file = video(bigSize)
        val original = file.readBytes()
        val task = newTask(page.inetClient, file)
        uploadOnAThreadOfTheirOwn()
        service.requestUpload(task)
        // Laying out the list now makes row 0 exist before the upload starts sending progress.
        page.row(0)
        stopHalfWay(task.uploadId) {
            // Progress must have reached the row before pausing, so the pause is seen on a running
            // upload.
            await { page.row(0).progressBar!!.progress > 0 }
            page.row(0).menu(R.id.action_pause)
        }

        assertEquals(UploadStatus.PAUSED, TaskDao(app).uploads.single().status)
        assertEquals(app.getString(R.string.message_upload_paused), page.row(0).txtUploadStatus!!.text.toString())
        // some hundred kilobytes sent, read in the total's unit
        assertTrue(Regex(" 0(\\.\\d)? از 2\\.9 مگابایت").matches(page.row(0).txtUploadProgress!!.text))
        // A paused row offers resume in its menu.
        assertTrue(page.row(0).popup.menu.findItem(R.id.action_resume).isVisible)
        file.writeBytes(original.copyOf().also { it[0] = (it[0] + 1).toByte() })

        page.row(0).menu(R.id.action_resume)
        awaitUploads(service)
        assertArrayEquals(original, server.uploadedBytes(task.uploadId))
        // A finished upload is removed from the page's list.
        assertEquals(0, page.view!!.findViewById<RecyclerView>(R.id.uploadsRecycler).adapter!!.itemCount)
    }

    @Test
    fun uploadsPageRebuiltKeepsOnePictureLoader() {
        signIn()
        startUploadService()
        // Counts Picasso's dispatcher threads; building the page three more times must not add
        // one.
        fun loaders() = Thread.getAllStackTraces().keys.count { it.name == "Picasso-Dispatcher" }
        uploadsPage()
        val before = loaders()
        repeat(3) { uploadsPage() }
        assertEquals(before, loaders())
    }

    @Test
    fun uploadsPageRetriesAFailedUploadAndCancelsAnother() {
        signIn()
        val service = startUploadService().get()
        val page = uploadsPage()
        // Creating and deleting a temp file gives a path that does not exist, so the first upload
        // fails.
        val missing = File(File.createTempFile("video", ".mp4").apply { delete() }.path)
        val failed = newTask(page.inetClient, missing)
        service.requestUpload(failed)
        idle()
        assertEquals(UploadStatus.ERROR, service.uploadTasks.getValue(failed.uploadId).status)
        assertEquals(app.getString(R.string.message_upload_error), page.row(0).txtUploadStatus!!.text.toString())

        // Writing the file now lets the retry succeed from the same task.
        missing.writeBytes(Random(1).nextBytes(70_000))
        page.row(0).menu(R.id.action_retry)
        awaitUploads(service)
        assertArrayEquals(missing.readBytes(), server.uploadedBytes(failed.uploadId))

        // By now the first upload has finished and left the list, so row 0 below is this new task.
        val other = newTask(page.inetClient, File("/nonexistent/video.mp4"))
        service.requestUpload(other)
        idle()
        page.row(0).menu(R.id.action_cancel)
        idle()
        // Cancel removes the task from the service, from TaskDao and from the page's list.
        assertTrue(service.uploadTasks.isEmpty())
        assertTrue(TaskDao(app).uploads.isEmpty())
        assertEquals(0, page.view!!.findViewById<RecyclerView>(R.id.uploadsRecycler).adapter!!.itemCount)
    }

    private fun userVideos(page: UploadsFragment): Pair<UserVideosFragment, RecyclerView> {
        val fragment = page.childFragmentManager.findFragmentByTag("user_videos_fragment") as UserVideosFragment
        // The list is laid out so that every row has a holder before rows are read.
        return fragment to fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
    }

    private fun RecyclerView.popupAction(position: Int, action: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnPopupMenu).performClick()
        // The menu opened by the row's button is reached through Robolectric's latest popup, not
        // through the row.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(action, 0)
    }

    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        // Reads every row's title, which needs every row laid out.
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtVideoTitle).text.toString()
    }

    @Test
    fun userVideosAreEditedAndDeleted() {
        signIn()
        startUploadService()
        val page = uploadsPage()
        var (videos, list) = userVideos(page)
        assertEquals(listOf("گل‌های هفته", "تمرین صبحگاهی"), list.titles())

        list.popupAction(0, R.id.action_edit_video)
        // The edit screen is started for a result that carries the changed video back.
        val edit = shadowOf(page.activity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(VideoEditActivity::class.java, edit.intent).setup().get()
        idle()
        val details = editor.supportFragmentManager.findFragmentByTag("upload_details_fragment") as UploadDetailsFragment
        assertEquals("گل‌های هفته", details.videoTitle)
        assertEquals("ورزشی", details.category!!.name)
        details.view!!.findViewById<EditText>(R.id.txtInputVideoTitle).setText("گل‌های ماه")
        shadowOf(editor).clickMenuItem(R.id.action_done)
        idle()
        assertTrue(editor.isFinishing)
        assertEquals("گل‌های ماه", (shadowOf(editor).resultIntent.getSerializableExtra("video_object") as Video).title)
        // The edit is already on the server before the result reaches the page.
        assertEquals("گل‌های ماه", page.inetClient.get("v1").blockingFirst().title)

        // The editor's result is handed to the page's activity by hand, as Robolectric does not
        // deliver it.
        shadowOf(page.activity).receiveResult(edit.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        idle()
        // The list is looked up again so the assertion reads what the page shows after the result.
        list = userVideos(page).second
        assertEquals(listOf("گل‌های ماه", "تمرین صبحگاهی"), list.titles())

        list.popupAction(1, R.id.action_delete_video)
        idle()
        assertEquals(listOf("گل‌های ماه"), userVideos(page).second.titles())
        // Deleting the second video leaves only v1 on the server as well as in the list.
        assertEquals(listOf("v1"), page.inetClient.loadVideosByOwner("u1", 1, 10).blockingFirst().response()!!.body()!!.map { it.id })
    }
}
