/*
 * Covers the user's own profile, the full subscriptions list, profile editing and the public
 * profile of another user, including one rebuilt from saved state. The first test sets up its data
 * through client() as u1 before it opens any screen. The editing test checks the saved values both
 * on the server, through client().currentUser(), and in local Storage.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video
import ir.belvivia.inet.AccountTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.channel.ChannelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class ProfileTest : AccountTestCase() {

    @Test
    fun profileShowsLikedVideosAndSubscriptionsThenTheFullListOpensAChannel() {
        signIn("u1")
        val client = client()
        client.like("v3").blockingAwait()
        // Three new channels plus c1 and c2 make five subscriptions.
        val created = (1..3).map { n -> client.create(Channel().apply { name = "کانال $n" }).blockingFirst().id }
        (listOf("c1", "c2") + created).forEach { client.subscribe(it).blockingAwait() }

        val profile = start(ProfileActivity::class.java)
        val root = profile.findViewById<View>(R.id.containerProfile)
        assertEquals("سارا", root.findViewById<TextView>(R.id.txtUserDisplayName).text.toString())
        assertEquals(listOf("v3"), items(root, R.id.userLikedVideosFragmentContainer).map { (it as Video).id })
        // the first page holds 4 of the 5 subscriptions; 2 show until the list is expanded
        assertEquals(listOf("c1", "c2"), items(root, R.id.userSubscriptionsRecyclerView).map { (it as Channel).id })
        // Expand shows the 4 rows of the first page. Show all starts UserSubscriptionsActivity,
        // which is then started here with that same intent.
        root.findViewById<View>(R.id.btnExpand).performClick()
        assertEquals(4, items(root, R.id.userSubscriptionsRecyclerView).size)
        root.findViewById<View>(R.id.btnShowAll).performClick()

        val all = start(UserSubscriptionsActivity::class.java, shadowOf(profile).nextStartedActivity)
        val allRoot = all.findViewById<View>(R.id.subscriptions_container)
        // The full list holds all five, and item 1 is c2, the second subscription.
        assertEquals(5, items(allRoot, R.id.subscriptions_container).size)
        clickItem(allRoot, R.id.subscriptions_container, 1)
        val opened = shadowOf(all).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, opened.component.className)
        assertEquals("c2", opened.getStringExtra("channel_id"))
    }

    @Test
    fun editProfileSavesNameAboutAndSocialLinks() {
        signIn("u1")
        val edit = start(EditProfileActivity::class.java)
        fun field(id: Int) = edit.findViewById<TextInputEditText>(id)
        // The Instagram field holds the hint text followed by the stored handle. It is left as it
        // is so the test can check that an untouched link is kept.
        val instagram = edit.getString(R.string.txt_hint_social_instagram) + "sara"
        assertEquals(instagram, field(R.id.txtInputInstagramAddress).text.toString())
        field(R.id.txtInputDisplayName).setText("سارا ر")
        field(R.id.txtInputAboutMe).setText("مستندساز")
        field(R.id.txtInputTelegramAddress).setText(edit.getString(R.string.txt_hint_social_telegram) + "sara_r")
        // The done action is sent straight to onOptionsItemSelected as a menu item with the
        // action_done id.
        edit.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        idle()

        val saved = client().currentUser().blockingFirst()
        assertEquals("سارا ر", saved.name)
        assertEquals("مستندساز", saved.aboutMe)
        assertEquals(edit.getString(R.string.txt_hint_social_telegram) + "sara_r", saved.contactInfo!!.telegramAddress)
        assertEquals(instagram, saved.contactInfo!!.instagramAddress)
        // Storage holds the new name as well, so screens that read the local user see the change.
        assertEquals("سارا ر", Storage(RuntimeEnvironment.getApplication()).getCurrentUser()!!.name)
        // On success the editor sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun publicProfileShowsTheUsersChannelsAndVideos() {
        // The public profile gets the user id and display name as extras. Its channels and videos
        // lists then show that user's c2 and v3.
        val intent = Intent(RuntimeEnvironment.getApplication(), PublicProfileActivity::class.java)
                .putExtra("user_id", "u2").putExtra("user_display_name", "علی")
        val profile = start(PublicProfileActivity::class.java, intent)
        val root = profile.findViewById<View>(R.id.containerProfile)

        assertEquals("علی", root.findViewById<TextView>(R.id.txtUserDisplayName).text.toString())
        assertEquals(listOf("c2"), items(root, R.id.userChannelsFragmentContainer).map { (it as Channel).id })
        assertEquals(View.VISIBLE, root.findViewById<ViewGroup>(R.id.userChannelsFragmentContainer).getChildAt(0).visibility)
        assertEquals(listOf("v3"), items(root, R.id.userVideosFragmentContainer).map { (it as Video).id })
    }

    @Test
    fun publicProfileRestoredFromItsSavedStateStillShowsTheUser() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PublicProfileActivity::class.java)
                .putExtra("user_id", "u2").putExtra("user_display_name", "علی")
        // the process is gone in between: the screen comes back from its saved state alone
        val saved = Bundle()
        // The first activity goes through pause and stop before its state is saved, as a
        // backgrounded screen would. The second activity is set up from that bundle.
        Robolectric.buildActivity(PublicProfileActivity::class.java, intent).setup().pause().stop().saveInstanceState(saved)
        val restored = Robolectric.buildActivity(PublicProfileActivity::class.java, intent).setup(saved).get()
        idle()
        val root = restored.findViewById<View>(R.id.containerProfile)
        assertEquals("علی", root.findViewById<TextView>(R.id.txtUserDisplayName).text.toString())
    }
}
