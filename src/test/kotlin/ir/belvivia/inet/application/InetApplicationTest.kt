/*
 * Checks what the manifest's application class sets up in onCreate: the graph, the download task
 * dao, the file downloader's context, the "global" Firebase topic, and the imported SDK's config.
 * It then drives an activity through its lifecycle to show that the SDK's resumed flag follows it.
 */
package ir.belvivia.inet.application

import android.app.Activity
import com.google.firebase.messaging.FirebaseMessaging
import com.liulishuo.filedownloader.util.FileDownloadHelper
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.downloads.DownloadManager
import ir.cymetec.sdk.Cymetec
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class InetApplicationTest : AppTestCase() {

    @Test
    fun onCreateBuildsTheGraphAndStartsTheServices() {
        // No @Config is given here, so Robolectric uses the manifest's application, and this test
        // asserts that it is InetApplication.
        assertTrue(RuntimeEnvironment.getApplication() is InetApplication)
        assertNotNull(InetApplication.graph)
        assertNotNull(DownloadManager.taskDao)
        assertNotNull(FileDownloadHelper.getAppContext())
        assertTrue("global" in FirebaseMessaging.getInstance().subscribedTopics)
        assertNotNull(Cymetec.getConfig())

        // setup() takes the activity through create, start and resume, and pause then clears the
        // resumed flag.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(Cymetec.isResumed())
        activity.pause()
        assertFalse(Cymetec.isResumed())
    }
}
