package ir.belvivia.inet

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.belvivia.inet.screens.launcher.LauncherActivity
import ir.belvivia.inet.screens.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import videohub.VideoHubServer
import java.io.File
import java.time.Duration

/**
 * The start (README "## Start"): the host's part for one run of the app as its users start it.
 * LauncherActivity opens against the stand-in server on 127.0.0.1 with its seed data, then
 * MainActivity until the home feed shows; each screen's visible texts are printed and, where
 * Robolectric's native graphics draw, it is saved as target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = VideoHubServer()
        // This is set before any activity is built, so the launcher opens against this server.
        System.setProperty("inet.remote.address", server.start())
        try {
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            show("launcher", launcher)
            // Reading the next started activity consumes it. Its intent is reused so MainActivity
            // gets the launcher's extras.
            val next = waitFor { shadowOf(launcher).nextStartedActivity }
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            // Waits until the progress layout is gone and some shown list has at least one item.
            waitFor { main.findViewById<View>(R.id.mainProgressLayout)?.takeIf { it.visibility == View.GONE && feed(main.window.decorView) } }
            show("main", main)
        } finally {
            server.stop()
        }
    }

    /**
     * This parses as (shown and has items) or (any child does). Each child is checked with
     * isShown, so a hidden branch never counts.
     */
    private fun feed(view: View): Boolean = view.isShown &&
            ((view as? RecyclerView)?.adapter?.itemCount ?: 0) > 0 || (view as? ViewGroup)?.let { g -> (0 until g.childCount).any { feed(g.getChildAt(it)) } } == true

    /** Runs the main looper while the app's io threads answer, until the value shows (30 s at most). */
    private fun <T> waitFor(value: () -> T?): T {
        // 300 rounds of 100 ms make the 30 s limit.
        repeat(300) {
            // Runs what the io threads posted to the main thread, so their results reach the
            // views.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("the app did not get there in 30 s")
    }

    private fun show(name: String, activity: Activity) {
        repeat(5) {  // the pictures the screen loads, delivered and faded in as time goes on
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        val decor = activity.window.decorView
        try {
            // A zero-sized decor view throws here and ends in "no picture".
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File("target/start-$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (picture: $file)")
        } catch (e: Throwable) {
            println("  (no picture: $e)")
        }
    }

    private fun texts(view: View): List<String> = when {
        // Views that are hidden or entirely off screen add no text.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
