/*
 * Checks the signed-in user's channel list. It shows the user's channels and opens one on click.
 * After a channel is created in EditChannelActivity and the result is delivered back, it shows the
 * new channel at the top, and the server then holds three.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import io.belvivia.inet.model.Channel
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.channel.EditChannelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class UserChannelsListActivityTest : BrowseTestCase() {

    @Test
    fun listsTheUsersChannelsOpensOneAndShowsACreatedOne() {
        // Adds one channel owned by u1 to the seeded data; the list shows it as k0, with its name
        // followed by 0.
        reseed { addChannels(1, "کانال دوم", official = false, owner = "u1") }
        signIn("u1")
        val activity = Robolectric.buildActivity(UserChannelsListActivity::class.java).setup().get()
        idle(); frames()
        val list = recycler(activity.supportFragmentManager.findFragmentByTag("user_channels_fragment")!!)
        assertEquals(listOf("c1", "k0"), items<Channel>(list).map { it.id })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, opened.component!!.className)
        assertEquals("k0", opened.getStringExtra("channel_id"))

        activity.findViewById<View>(R.id.fab).performClick()
        val create = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditChannelActivity::class.java.name, create.intent.component!!.className)
        // The editor is built from the intent the fab started for result, so the result can be
        // delivered back to the list with that intent.
        val editor = Robolectric.buildActivity(EditChannelActivity::class.java, create.intent).setup().get()
        shadowOf(editor).clickMenuItem(R.id.action_done)  // without a name nothing is saved
        idle()
        assertFalse(editor.isFinishing)
        editor.findViewById<EditText>(R.id.txtInputChannelName).setText("کانال تازه")
        editor.findViewById<EditText>(R.id.txtInputChannelDescription).setText("برنامه‌های تازه")
        shadowOf(editor).clickMenuItem(R.id.action_done)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Robolectric does not return the result by itself, so receiveResult hands the editor's
        // result intent to the list activity.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        frames()

        // The new channel is placed before the existing two.
        assertEquals(listOf("کانال تازه", "ورزش امروز", "کانال دوم 0"), items<Channel>(list).map { it.name })
        assertEquals(3, get("users/u1/channels").asJsonArray.size())
    }
}
