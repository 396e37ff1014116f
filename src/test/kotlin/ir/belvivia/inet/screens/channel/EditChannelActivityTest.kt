/*
 * Checks that the channel editor saves its texts, logo and banner. pickAndCrop runs the editor's
 * two-step image flow: a content pick, then a CropImageActivity run for real whose result returns
 * to the editor. The test then saves and compares the result intent's channel, the bytes the
 * server received for each image and the channel stored on the server.
 */
package ir.belvivia.inet.screens.channel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.google.gson.Gson
import io.belvivia.inet.model.Channel
import ir.belvivia.inet.BrowseTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.profile.CropImageActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class EditChannelActivityTest : BrowseTestCase() {

    /** Picks the test image for [viewId] and crops it; returns the cropped file. */
    private fun pickAndCrop(editor: EditChannelActivity, viewId: Int, requestCode: Int): File {
        // A real PNG from the module's resources is copied into the cache directory, so the
        // relative path only resolves when tests run from the module folder.
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        File("src/main/res/drawable/ic_back_white_24dp.png").copyTo(image, overwrite = true)
        editor.findViewById<android.view.View>(viewId).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        // The first step must be a content pick, whose result is answered with the copied file's
        // Uri.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        val crop = shadowOf(editor).nextStartedActivityForResult
        // The crop's request code tells the editor which image it is for; callers pass 3 for the
        // logo and 4 for the banner.
        assertEquals(requestCode, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        idle()
        shadowOf(cropper).clickMenuItem(R.id.action_done)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        val result = shadowOf(cropper).resultIntent
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, result)
        // The cropped file is read from the result's data path, so the caller can compare its
        // bytes with what the server received.
        return File(result.data!!.path!!)
    }

    @Test
    fun updatesTheChannelsTextsLogoAndBannerAndReturnsIt() {
        signIn("u1")
        // The channel is read from the server with Gson and passed as the editor's extra, as the
        // channel page would pass it.
        val c1 = Gson().fromJson(get("channels/c1"), Channel::class.java)
        val editor = Robolectric.buildActivity(EditChannelActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), EditChannelActivity::class.java).putExtra("channel_object", c1)).setup().get()
        assertEquals("ورزش امروز", editor.findViewById<EditText>(R.id.txtInputChannelName).text.toString())
        editor.findViewById<EditText>(R.id.txtInputChannelDescription).setText("گل‌ها و خلاصه‌ها")
        editor.findViewById<EditText>(R.id.txtInputInstagramAddress).setText("varzesh")
        val logo = pickAndCrop(editor, R.id.imgChannelLogo, 3)
        val banner = pickAndCrop(editor, R.id.imgChannelBanner, 4)

        shadowOf(editor).clickMenuItem(R.id.action_done)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = shadowOf(editor).resultIntent.getSerializableExtra("channel_object") as Channel
        assertEquals("گل‌ها و خلاصه‌ها", saved.description)
        // The last path segment of each saved URL is the key under which the server kept the
        // uploaded bytes.
        assertArrayEquals(logo.readBytes(), server.uploadedBytes(saved.logoUrl!!.substringAfterLast("/")))
        assertArrayEquals(banner.readBytes(), server.uploadedBytes(saved.bannerUrl!!.substringAfterLast("/")))

        val stored = get("channels/c1").asJsonObject
        // The name was not edited, so the stored name must stay as it was, while the Instagram
        // handle and both image URLs change.
        assertEquals("ورزش امروز", stored["name"].asString)
        assertEquals("varzesh", stored["socialInfo"].asJsonObject["instagram"].asString)
        assertEquals(saved.logoUrl, stored["logoUrl"].asString)
        assertEquals(saved.bannerUrl, stored["bannerUrl"].asString)
    }
}
