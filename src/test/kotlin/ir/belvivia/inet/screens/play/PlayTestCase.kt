/*
 * Base for the video page tests. open() and start() bring up a VideoPlayActivity through a
 * Robolectric controller and keep that controller. The other helpers read views, started intents,
 * snackbars and the related or comments lists from that activity. activity and player go through
 * the controller, so they work only after open() or start() has run.
 */
package ir.belvivia.inet.screens.play

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.landetra.mushtudroid.fragment.ListFragment
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import io.belvivia.inet.model.Video
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.persistance.SecuredStorage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the video page the ways the app does, and reads what it shows. */
abstract class PlayTestCase : AppTestCase() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<VideoPlayActivity>
    val activity: VideoPlayActivity get() = controller.get()
    /**
     * The cast to PlayerFragment fails if no fragment carries the player_fragment tag.
     */
    val player: PlayerFragment get() = activity.supportFragmentManager.findFragmentByTag("player_fragment") as PlayerFragment

    /** Opens the page as every video list does, through launchVideoPlayActivity. */
    fun open(videoId: String): VideoPlayActivity {
        // A bare activity plays the list that launches the page. The intent it is asked to start
        // is taken from its shadow and then started for real, so the test uses exactly the intent
        // that launchVideoPlayActivity builds.
        val list = Robolectric.buildActivity(Activity::class.java).create().get()
        launchVideoPlayActivity(list, Video().apply { id = videoId })
        return start(shadowOf(list).nextStartedActivity)
    }

    fun start(intent: Intent): VideoPlayActivity {
        // setup() takes the activity through create, start and resume and makes it visible. idle()
        // follows so the work that setup queued has run.
        controller = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup()
        idle()
        return activity
    }

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Read from the application's shadow; each call takes the next started intent off the queue.
     */
    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    fun snackbarText(): String? = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    /** The list of the related/comments pager with the given tag. */
    fun list(tag: String): RecyclerView = activity.supportFragmentManager.fragments
            .filterIsInstance<ListFragment<*>>().single { it.mCustomTag == tag }.view!!.findViewById(R.id.recyclerView)!!

    /** A client of the stand-in server, signed in as the stored user, if any. */
    fun client(): InetClient = InetClient.Factory.create(address, "inet",
            TokenManager(AuthenticationClient.Factory.create(address), SecuredStorage(app)))
}
