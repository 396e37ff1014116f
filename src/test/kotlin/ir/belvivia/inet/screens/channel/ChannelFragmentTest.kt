/*
 * Exercises the channel page as a viewer, as the owner and under failing requests, against the
 * test server. open() starts ChannelActivity with an id and name and waits for loading. Viewer
 * checks read the header texts, the last-video slot and the paged grid, then follow and unfollow
 * against the server's follower count. Owner checks drive each grid row's popup menu and the
 * settings editor, feeding results back with receiveResult. The front predicates fail chosen
 * requests, which shows how the page behaves when its next page or its channel fails to load.
 */
package ir.belvivia.inet.screens.channel

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.login.WebViewLoginActivity
import ir.belvivia.inet.screens.main.upload.VideoEditActivity
import ir.belvivia.inet.screens.play.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class ChannelFragmentTest : BrowseTestCase() {

    /** Opens the channel page as a search result or an official channel opens it. */
    private fun open(id: String, name: String): ChannelActivity {
        // setup() takes the activity through create, start and resume. idle() and frames() then
        // run before it is returned, so every caller asserts against a loaded page.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChannelActivity::class.java)
                .putExtra("channel_id", id).putExtra("channel_name", name)
        return Robolectric.buildActivity(ChannelActivity::class.java, intent).setup().get().also { idle(); frames() }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.channelVideosRecycler)

    /**
     * The anchor must be clicked first so the popup exists. ShadowPopupMenu then returns the
     * latest popup, and its listener is called directly with the chosen item, as a tap on that
     * item would do.
     */
    private fun chooseFromPopup(anchor: View, item: Int) {
        anchor.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle(); frames()
    }

    @Test
    fun showsTheChannelItsLastVideoAndItsVideosPageByPageAndFollowsAndUnfollows() {
        reseed { addVideos(10, "ویدیوی") }
        signIn("u2")
        val activity = open("c1", "ورزش امروز")
        assertEquals("ورزش امروز", activity.title)
        assertEquals("ورزش امروز", text(activity, R.id.txtChannelName))
        assertEquals("خلاصه بازی‌ها", text(activity, R.id.txtChannelDescription))
        assertEquals("گل‌های هفته", text(activity, R.id.txtChannelLastVideoTitle))
        // The grid starts at v2 because v1 is shown in the last-video slot above it; the poster
        // click below opens v1. The first page holds 8 items.
        assertEquals(listOf("v2", "x0"), items<Video>(grid(activity)).take(2).map { it.id })
        assertEquals(8, items<Video>(grid(activity)).size)

        // Scrolling the outer container to its bottom loads the next page. That gives 11 items, v2
        // plus x0 through x9, ending at x9.
        scrollToBottom(activity.findViewById(R.id.contentContainer))
        assertEquals(11, items<Video>(grid(activity)).size)
        assertEquals("x9", items<Video>(grid(activity)).last().id)

        activity.findViewById<View>(R.id.imgChannelLastVideoPoster).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, started.component!!.className)
        assertEquals("v1", (started.getSerializableExtra("video_object") as Video).id)

        val follow = activity.findViewById<TextView>(R.id.btnChannelSubscription)
        assertEquals(activity.getString(R.string.txt_btn_subscribe), follow.text.toString())
        // Each tap flips the button text and the follower count stored on the server. The count
        // goes from 0 to 1 after following and back to 0 after unfollowing, and it is read
        // straight from the server with get.
        follow.performClick(); idle()
        assertEquals(activity.getString(R.string.txt_btn_unsubscribe), follow.text.toString())
        assertEquals(1, get("channels/c1").asJsonObject["followersCount"].asInt)
        follow.performClick(); idle()
        assertEquals(activity.getString(R.string.txt_btn_subscribe), follow.text.toString())
        assertEquals(0, get("channels/c1").asJsonObject["followersCount"].asInt)
    }

    @Test
    fun followingWithoutAUserAsksToSignIn() {
        // No user is signed in here, so the tap only shows the sign-in snackbar, and the button
        // keeps its follow text.
        val activity = open("c2", "آشپزخانه علی")
        activity.findViewById<View>(R.id.btnChannelSubscription).performClick()
        idle()
        assertEquals(activity.getString(R.string.txt_message_login_for_subscribe), snackbarText(activity))
        assertEquals(activity.getString(R.string.txt_btn_subscribe), text(activity, R.id.btnChannelSubscription))

        // The snackbar's action must lead to the web sign-in screen.
        snackbarAction(activity).performClick()
        assertEquals(WebViewLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theOwnerEditsAndDeletesVideosAndEditsTheChannel() {
        signIn("u1")
        val activity = open("c1", "ورزش امروز")
        // Signed in as the channel's owner, the follow button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnChannelSubscription).visibility)
        // The row is looked up again on each call because the grid rebinds after an edit or
        // delete, and a view kept from before could be stale.
        fun itemMenu() = grid(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnPopupMenu)

        chooseFromPopup(itemMenu(), R.id.action_edit_video)
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(VideoEditActivity::class.java.name, edit.component!!.className)
        val edited = (edit.getSerializableExtra("video_object") as Video).apply { title = "تمرین عصرگاهی" }
        // The edited video comes back as the activity result, and the grid's only item must take
        // its new title.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("video_object", edited))
        assertEquals("تمرین عصرگاهی", items<Video>(grid(activity)).single().title)

        frames()
        chooseFromPopup(itemMenu(), R.id.action_delete_video)
        // Deleting the grid's only item leaves the grid empty. The server's video list for c1 then
        // keeps only v1, the video in the last-video slot.
        assertEquals(0, items<Video>(grid(activity)).size)
        assertEquals(listOf("v1"), get("channels/c1/videos").asJsonArray.map { it.asJsonObject["videoId"].asString })

        activity.findViewById<View>(R.id.btnChannelSettings).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("c1", (settings.getSerializableExtra("channel_object") as Channel).id)
        // The editor runs with the very intent the channel page started, and its result intent is
        // passed back so the header and title show the new name.
        val editor = Robolectric.buildActivity(EditChannelActivity::class.java, settings).setup().get()
        editor.findViewById<EditText>(R.id.txtInputChannelName).setText("ورزش فردا")
        shadowOf(editor).clickMenuItem(R.id.action_done)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals("ورزش فردا", text(activity, R.id.txtChannelName))
        assertEquals("ورزش فردا", activity.title)
    }

    @Test
    fun aNextPageOfVideosThatFailedIsAskedForAgain() {
        reseed { addVideos(10, "ویدیوی") }
        var offline = true
        // The predicate is checked for each request and reads offline at that moment, so only page
        // 2 requests fail, and only until offline is cleared.
        front { offline && it.path.startsWith("/channels/c1/videos?page=2") }
        val activity = open("c1", "ورزش امروز")
        scrollToBottom(activity.findViewById(R.id.contentContainer))
        // The failed page adds nothing, and the first 8 items stay.
        assertEquals(8, items<Video>(grid(activity)).size)

        offline = false
        // A second scroll must ask for page 2 again, and this time the grid reaches x9.
        scrollToBottom(activity.findViewById(R.id.contentContainer))
        assertEquals("x9", items<Video>(grid(activity)).last().id)
    }

    @Test
    fun followingAChannelThatFailedToLoadSendsNothing() {
        // Only the request for the channel itself fails, so the page has no loaded channel. A
        // follow tap must then leave the button text unchanged.
        front { it.path == "/channels/c2" }
        val activity = open("c2", "آشپزخانه علی")
        activity.findViewById<View>(R.id.btnChannelSubscription).performClick()
        idle()
        assertEquals(activity.getString(R.string.txt_btn_subscribe), text(activity, R.id.btnChannelSubscription))
    }
}
