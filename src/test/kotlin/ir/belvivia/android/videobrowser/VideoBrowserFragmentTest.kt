/*
 * FakeMediaStore is registered under the MediaStore authority and answers every query with four
 * video rows, two of them with a null or "0" length. The test attaches VideoBrowserFragment to an
 * activity with the storage permission granted and idles the main looper. It then expects only the
 * two rows with a length in the grid. A click on position 1 must report party.mp4's path to the
 * listener.
 */
package ir.belvivia.android.videobrowser

import android.app.Application
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's media store, holding four videos, two of them without length. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        // Any URI other than external video content fails the test.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri)
        // The cursor takes the caller's projection. addRow throws unless it has six columns, and
        // each row's values fill those columns in order.
        return MatrixCursor(projection).apply {
            addRow(arrayOf("1", "artist", "beach", "/sdcard/DCIM/beach.mp4", "beach.mp4", "65000"))
            // This null-length row and the "0" row are the two left out, which leaves 2 items.
            addRow(arrayOf("4", "artist", "unread", "/sdcard/DCIM/unread.mp4", "unread.mp4", null))
            addRow(arrayOf("2", "artist", "broken", "/sdcard/DCIM/broken.mp4", "broken.mp4", "0"))
            addRow(arrayOf("3", "artist", "party", "/sdcard/DCIM/party.mp4", "party.mp4", "3725000"))
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoBrowserFragmentTest {

    @Test
    fun listsTheVideosWithLengthAndReportsTheClickedOne() {
        // Registering under MediaStore.AUTHORITY makes the content resolver's media queries reach
        // this provider.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicked = mutableListOf<String>()
        val fragment = VideoBrowserFragment()
        fragment.setVideoItemClickListener(VideoItemClickListener { clicked += it.data })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val grid = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(2, grid.adapter!!.itemCount)
        // Without a measure and layout pass, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("/sdcard/DCIM/party.mp4"), clicked)
    }
}
