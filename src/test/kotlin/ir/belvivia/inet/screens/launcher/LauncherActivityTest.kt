/*
 * Covers each way the launcher can end: opening MainActivity, showing a forced or optional update
 * dialog, or showing a retry snackbar after a network or server error. The server's version codes
 * are set before launch() so the check sees them. assertOpenedMain requires both the started
 * MainActivity and the launcher finishing.
 */
package ir.belvivia.inet.screens.launcher

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import videohub.VideoHubServer
import java.net.URI
import okhttp3.mockwebserver.MockResponse

class LauncherActivityTest : AppTestCase() {

    /**
     * idle() lets the version check and user fetch finish before the caller asserts.
     */
    private fun launch(): LauncherActivity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get().also { idle() }

    private fun assertOpenedMain(activity: LauncherActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchWithNoNewerVersionStoresTheUserAndOpensMain() {
        signIn("u1")
        val storage = Storage(RuntimeEnvironment.getApplication())
        // Clearing the stored user means the launch must fetch the user again and store it, which
        // the last assertion checks.
        storage.setCurrentUser(null)
        assertOpenedMain(launch())
        assertEquals("u1", storage.getCurrentUser()?.id)
    }

    @Test
    fun newerForcedVersionShowsTheUpdateDialogAndCancelFinishes() {
        server.stableVersionCode = 10
        // Setting both stable and minimum to 10 is what these assertions treat as a forced update.
        // Cancelling it finishes the launcher without opening anything.
        server.minimumVersionCode = 10
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.title_dialog_force_update), dialog.titleView.text.toString())
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun newerOptionalVersionGoesOnWithCancelAndOpensTheStoreLinkWithUpdate() {
        // Setting only the stable code gives the optional dialog. Its negative button goes on to
        // MainActivity, and its positive button opens a link.
        server.stableVersionCode = 10
        val cancelled = launch()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        idle()
        assertOpenedMain(cancelled)

        val updated = launch()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val link = shadowOf(updated).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(address + "files/app.apk", link.dataString)  // no store app here: the download link in the browser
        assertTrue(updated.isFinishing)
    }

    @Test
    fun networkErrorShowsTheSnackbarAndRetryGoesOn() {
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        val port = URI(address).port
        server.stop()
        val activity = launch()
        val snackText = activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)
        assertEquals(activity.getString(R.string.txt_message_check_network), snackText.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        server = VideoHubServer()
        server.start(port)
        activity.window.decorView.findViewById<View>(R.id.snackbar_action).performClick()
        idle()
        assertOpenedMain(activity)
    }

    @Test
    fun aFailedVersionCheckShowsTheSnackbarAndRetryGoesOn() {
        var failing = true
        // Only /app/update requests get a 500 while failing is true. Retry must then go on to
        // MainActivity once failing is cleared.
        front({ MockResponse().setResponseCode(500) }) { failing && it.path.startsWith("/app/update") }
        val activity = launch()
        val snackText = activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)
        assertEquals(activity.getString(R.string.message_error_unknown), snackText.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        failing = false
        activity.window.decorView.findViewById<View>(R.id.snackbar_action).performClick()
        idle()
        assertOpenedMain(activity)
    }
}
