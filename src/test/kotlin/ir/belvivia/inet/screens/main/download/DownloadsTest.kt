/*
 * Runs the downloads page against a real FileDownloader service in the test process, with files
 * written to a temporary directory. Each test opens the page, queues tasks through
 * DownloadManager, and polls with await until rows reach the expected status text, because
 * downloads finish off the main thread. Holding the server's monitor keeps requests waiting, so
 * tests can act while a download is still in progress. TaskDao is checked to see that cancel,
 * delete and the missing-file dialog remove the stored tasks. closeDownloadsPage destroys the host
 * and unbinds the service after each test.
 */
package ir.belvivia.inet.screens.main.download

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.liulishuo.filedownloader.FileDownloadServiceProxy
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.services.FileDownloadService
import io.belvivia.inet.model.FileDetails
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.DownloadTaskItemHolder
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.persistance.TaskDao
import ir.belvivia.inet.screens.play.VideoPlayActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import kotlin.random.Random

class DownloadsTest : AppTestCase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var page: DownloadsFragment
    /**
     * createTempFile gives a unique name; deleting the file and making a directory there turns
     * that name into the download folder.
     */
    private val dir = File.createTempFile("downloads", "").apply { delete(); mkdirs() }

    /**
     * Android's part: FileDownloader's service is created and started here (it runs in the app's
     * process, as filedownloader.properties asks); the device has room for the downloads.
     */
    private fun openDownloadsPage() {
        // The service must be created and started before the page binds to FileDownloader.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService::class.java).create().startCommand(0, 1)
        // Registered stats give the download folder free space, so downloads are not refused for
        // lack of room.
        ShadowStatFs.registerStats(dir, 1_000_000, 1_000_000, 1_000_000)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        page = DownloadsFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Adding the fragment does not mean its data is ready, so the test waits until its main
        // view becomes visible.
        await { page.view!!.findViewById<View>(R.id.mainView).visibility == View.VISIBLE }
    }

    @After
    fun closeDownloadsPage() {
        // host is only set once openDownloadsPage has run, so this check keeps cleanup from
        // failing in a test that never opened the page.
        if (::host.isInitialized) host.destroy()
        FileDownloader.getImpl().unBindService()
        idle()
    }

    private fun await(done: () -> Boolean) {
        // Up to 1000 tries, each advancing the main looper by 10 ms and sleeping 10 ms, so about
        // 10 seconds pass before it gives up.
        repeat(1000) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** A video on the server (uploaded there by the app's client), and where it is downloaded to. */
    private fun video(name: String, size: Int) = PersistableDownloadTask().apply {
        // Seeding Random with the size makes the bytes repeat from run to run.
        val bytes = Random(size).nextBytes(size)
        val info = page.inetClient.initUpload().blockingFirst()
        page.inetClient.uploadFile(FileDetails(bytes.inputStream(), "$name.mp4", size.toLong(), "video/mp4"), info.url!!).blockingLast()
        remoteId = name
        title = name
        channelName = "ورزش امروز"
        // The download URL points at the upload's id under files/, the same key
        // server.uploadedBytes uses later.
        downloadUrl = address + "files/" + info.id
        path = File(dir, "$name.mp4").path
    }

    /**
     * A fixed 100 000 px tall layout lets every row get a holder, so any index has a view holder
     * to look up.
     */
    private fun row(index: Int) = page.view!!.findViewById<RecyclerView>(R.id.downloadsRecycler)
            .apply { measure(0, 0); layout(0, 0, 1080, 100_000) }.findViewHolderForAdapterPosition(index) as DownloadTaskItemHolder

    private fun DownloadTaskItemHolder.menu(action: Int) = popup.menu.performIdentifierAction(action, 0)

    private fun DownloadTaskItemHolder.status() = itemView.findViewById<TextView>(R.id.txtDownloadStatus).text.toString()

    private fun rows() = page.view!!.findViewById<RecyclerView>(R.id.downloadsRecycler).adapter!!.itemCount

    @Test
    fun downloadIsPausedResumedPlayedOfflineAndDeleted() {
        signIn()
        openDownloadsPage()
        val first = video("first", 300_000)
        val second = video("second", 200_000)
        synchronized(server) {  // the server serves nothing while the test holds it
            DownloadManager.newPersistableDownloadTask(first)
            DownloadManager.newPersistableDownloadTask(second)
            // With the server held, the first download stays in progress, which gives the pause
            // actions a running task to act on.
            await { rows() == 2 && row(0).status() == "در حال دانلود" }
            row(0).menu(R.id.action_pause)
            row(1).menu(R.id.action_pause)
            await { row(0).status() == "متوقف" && row(1).status() == "متوقف" }
        }
        // Once the server is released, waiting for the service to go idle keeps the task list
        // checks from racing with late callbacks.
        await { FileDownloadServiceProxy.getImpl().isIdle }
        assertEquals(setOf(first.id, second.id), TaskDao(app).downloads.map { it.id }.toSet())

        // Cancelling removes both the row and the stored task.
        row(1).menu(R.id.action_cancel)
        idle()
        assertEquals(1, rows())
        assertEquals(listOf(first.id), TaskDao(app).downloads.map { it.id })

        row(0).menu(R.id.action_resume)
        // The delete item showing is what the test waits on to know the resumed download has
        // ended; the file must then match the uploaded bytes.
        await { row(0).popup.menu.findItem(R.id.action_delete).isVisible }
        assertArrayEquals(server.uploadedBytes(first.downloadUrl.substringAfterLast("/")), File(first.path).readBytes())

        row(0).itemView.performClick()
        val play = shadowOf(host.get()).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        // Opening a finished row passes the stored task and a flag saying the player was opened
        // from downloads.
        assertTrue(play.getBooleanExtra("navigated_from_downloads", false))
        assertEquals(first.path, (play.getSerializableExtra("persistable_download_object") as PersistableDownloadTask).path)

        // Delete removes the row, the file on disk and the stored task.
        row(0).menu(R.id.action_delete)
        idle()
        assertEquals(0, rows())
        assertFalse(File(first.path).exists())
        assertTrue(TaskDao(app).downloads.isEmpty())
    }

    @Test
    fun failedDownloadIsRetriedAndAMissingFileIsReported() {
        signIn()
        openDownloadsPage()
        // A plain file stands where a folder is needed, so the download path inside it cannot be
        // created and the first attempt fails.
        val blocked = File(dir, "blocked").apply { writeText("") }
        val video = PersistableDownloadTask().apply {  // a seed video, as its page sets it down
            remoteId = "v1"; title = "گل‌های هفته"; downloadUrl = address + "files/video-v1.mp4"; path = File(blocked, "v1.mp4").path
        }
        DownloadManager.newPersistableDownloadTask(video)
        await { rows() == 1 && row(0).status() == "خطای دانلود" }

        // Turning the blocker into a real directory lets the retry succeed.
        blocked.delete()
        blocked.mkdirs()
        synchronized(server) {  // while the server waits, the retried row shows the length the first answer gave
            row(0).menu(R.id.action_retry)
            await { row(0).status() == "در حال دانلود" }
            // The progress text shows 0 against 5.9 KB because the row keeps the length from the
            // first, failed response.
            assertEquals(" 0 از 5.9 کیلوبایت", row(0).itemView.findViewById<TextView>(R.id.txtDownloadProgress).text.toString())
        }
        await { row(0).popup.menu.findItem(R.id.action_delete).isVisible }
        // The downloaded bytes must equal the server's stub file.
        assertArrayEquals(File("stubs/server/files/video-v1.mp4").readBytes(), File(video.path).readBytes())
        assertTrue(File(video.path).delete())

        // With the file deleted, opening the row shows the file-not-exist dialog, and its positive
        // button removes the row and the stored task.
        row(0).itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.dialog_content_download_file_not_exist), dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        assertEquals(0, rows())
        assertTrue(TaskDao(app).downloads.isEmpty())
    }

    @Test
    fun aDownloadScrolledOutOfViewLeavesTheRowShownInItsPlaceAlone() {
        signIn()
        openDownloadsPage()
        fun seedVideo(name: String, url: String) = PersistableDownloadTask().apply {
            remoteId = "v1"; title = name; downloadUrl = address + url; path = File(dir, "$name.mp4").path
        }
        (1..7).forEach { DownloadManager.newPersistableDownloadTask(seedVideo("$it", "files/video-v1.mp4")) }
        // Seven finished copies of the seed video fill the list, so the new task lands below them
        // and needs scrolling to reach.
        await { rows() == 7 && page.downloadAdapter.dataCollection.all { it.status == DownloadStatus.COMPLETED } }
        await { FileDownloadServiceProxy.getImpl().isIdle }
        idle()
        val list = page.view!!.findViewById<RecyclerView>(R.id.downloadsRecycler)
        // Reads the status text of the rows on screen, from top to bottom.
        fun shown() = (0 until list.childCount).map { (list.getChildViewHolder(list.getChildAt(it)) as DownloadTaskItemHolder).status() }
        val gone = seedVideo("gone", "files/video-gone.mp4")
        synchronized(server) {  // a video gone from the server waits for its answer while the user scrolls down to it and back
            DownloadManager.newPersistableDownloadTask(gone)
            idle()
            repeat(10) { list.scrollBy(0, 100); idle() }
            // Scrolled down, the last visible row is the waiting download.
            assertEquals("در حال دانلود", shown().last())
            repeat(10) { list.scrollBy(0, -100); idle() }
        }
        await { page.downloadAdapter.findData { it.id == gone.id }!!.status == DownloadStatus.ERROR }
        // After scrolling back up, the error arrives while the task's row is off screen. Every
        // visible row must keep its empty status text instead of taking the error.
        assertEquals(List(list.childCount) { "" }, shown())
        // Scrolling back down, the task's own row must now show the download error.
        repeat(10) { list.scrollBy(0, 100); idle() }
        assertEquals("خطای دانلود", shown().last())
    }
}
