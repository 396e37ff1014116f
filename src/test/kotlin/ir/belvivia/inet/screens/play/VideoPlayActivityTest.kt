/*
 * Exercises the video page against the server. It covers loading a video by the launcher intent,
 * by id or from a finished download, and the related and paged comments lists. It checks like,
 * follow and comment with and without a signed-in user, and the reload of the like and
 * subscription after the LOGEDIN broadcast. It also checks the single view event and the download
 * that starts once storage permission is granted. Each test opens its own activity through the
 * PlayTestCase helpers, and results on the server side are checked through client() after the
 * screen acts.
 */
package ir.belvivia.inet.screens.play

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import io.belvivia.inet.model.Comment
import io.belvivia.inet.model.Video
import ir.belvivia.inet.R
import ir.belvivia.inet.downloads.DownloadListener
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.screens.category.CategorizedVideosActivity
import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.login.WebViewLoginActivity
import ir.belvivia.inet.screens.profile.PublicProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class VideoPlayActivityTest : PlayTestCase() {

    @Test
    fun loadsTheVideoAndBindsItsDetails() {
        open("v1")
        assertEquals("گل‌های هفته", text(R.id.txtVideoTitle))
        assertEquals("ورزش امروز", text(R.id.txtVideoOwnerName))
        // Outside the downloads path, the player is handed the file URL under the server address,
        // files/video-<id>.mp4.
        assertEquals(address + "files/video-v1.mp4", player.videoUrl)

        // The details block starts collapsed, and each click on the toggle flips it.
        assertEquals(View.GONE, view<View>(R.id.videoDetailsLayout).visibility)
        click(R.id.btnVideoDetailsToggle)
        assertEquals(View.VISIBLE, view<View>(R.id.videoDetailsLayout).visibility)
        assertEquals("بهترین گل‌ها", text(R.id.txtVideoDescription))
        click(R.id.btnVideoDetailsToggle)
        assertEquals(View.GONE, view<View>(R.id.videoDetailsLayout).visibility)

        // The category and the owner name open their screens, carrying the category name and the
        // channel id as extras.
        click(R.id.txtVideoCategory)
        nextStarted().let {
            assertEquals(CategorizedVideosActivity::class.java.name, it.component!!.className)
            assertEquals("ورزشی", it.getStringExtra("category_name"))
        }
        click(R.id.txtVideoOwnerName)
        nextStarted().let {
            assertEquals(ChannelActivity::class.java.name, it.component!!.className)
            assertEquals("c1", it.getStringExtra("channel_id"))
        }

        // Monetization's advertised videos open the page by id
        start(Intent(app, VideoPlayActivity::class.java).putExtra("video_id", "v3"))
        assertEquals("آموزش گیتار", text(R.id.txtVideoTitle))
    }

    @Test
    fun aFinishedDownloadPlaysFromItsFileAndItsOwnerOpensThePublicProfile() {
        // A 16-byte file is enough, because only its path reaches the assertions. With
        // navigated_from_downloads set, the player gets this local path instead of a server URL.
        val file = File(app.filesDir, "v9.mp4").apply { writeBytes(ByteArray(16)) }
        val task = PersistableDownloadTask().apply {
            remoteId = "v9"; title = "فیلم ذخیره"; path = file.path; ownerId = "u2"; ownerName = "علی"
        }
        start(Intent(app, VideoPlayActivity::class.java)
                .putExtra("navigated_from_downloads", true).putExtra("persistable_download_object", task))
        assertEquals(file.path, player.videoUrl)
        assertEquals("فیلم ذخیره", text(R.id.txtVideoTitle))

        // The owner's id and name for the public profile come from the task's ownerId and
        // ownerName.
        click(R.id.imgVideoOwnerAvatar)
        nextStarted().let {
            assertEquals(PublicProfileActivity::class.java.name, it.component!!.className)
            assertEquals("u2", it.getStringExtra("user_id"))
            assertEquals("علی", it.getStringExtra("user_display_name"))
        }
    }

    @Test
    fun listsTheRelatedVideosAndOpensTheClickedOne() {
        open("v1")
        val related = list("related_videos_fragment")
        // The related list for v1 holds one entry, v2. Clicking it opens another VideoPlayActivity
        // that carries the whole Video under video_object.
        assertEquals(1, related.adapter!!.itemCount)
        related.getChildAt(0).performClick()
        val next = nextStarted()
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        assertEquals("v2", (next.getSerializableExtra("video_object") as Video).id)
    }

    @Test
    fun listsTheCommentsPageByPageAndASignedInUserAddsOne() {
        signIn()
        // Twelve comments, with n running from 0 to 11, so the last one added ends in 11.
        repeat(12) { n -> client().addComment("v1", Comment().apply { text = "نظر $n" }).blockingFirst() }
        open("v1")
        val comments = list("video_comments_fragment")
        // Row 0 holds the comment input, which the send steps below use, so the first page adds 10
        // comment rows: 1 + 10.
        assertEquals(1 + 10, comments.adapter!!.itemCount)
        // Scrolling to row 10 reaches the end of the first page and loads the rest: 1 + 12.
        comments.scrollToPosition(10)
        idle()
        assertEquals(1 + 12, comments.adapter!!.itemCount)
        comments.scrollToPosition(0)
        idle()
        comments.getChildAt(0).findViewById<EditText>(R.id.inputCommentText).setText("عالی")
        comments.getChildAt(0).findViewById<View>(R.id.btnSend).performClick()
        idle()
        assertEquals(1 + 13, comments.adapter!!.itemCount)
        // The new comment comes first and the last of the twelve second, so the server lists
        // newest first.
        assertEquals(listOf("عالی", "نظر 11"), client().getVideoComments("v1", 1, 2).blockingFirst().response()!!.body()!!.map { it.text })
    }

    @Test
    fun withoutAUserLikeFollowAndCommentAskToSignIn() {
        open("v1")
        // Each action without a user shows its own sign-in message, and the snackbar's action
        // opens the web login.
        click(R.id.btnLike)
        assertEquals(app.getString(R.string.txt_message_login_for_like), snackbarText())
        click(R.id.snackbar_action)
        assertEquals(WebViewLoginActivity::class.java.name, nextStarted().component!!.className)

        click(R.id.btnFollow)
        assertEquals(app.getString(R.string.txt_message_login_for_subscribe), snackbarText())

        val comments = list("video_comments_fragment")
        comments.getChildAt(0).findViewById<EditText>(R.id.inputCommentText).setText("عالی")
        comments.getChildAt(0).findViewById<View>(R.id.btnSend).performClick()
        idle()
        assertEquals(app.getString(R.string.txt_message_login_for_comment), snackbarText())
        // The refused like leaves the counter at zero.
        assertEquals("0", text(R.id.txtVideoLikes))
    }

    @Test
    fun aSignedInUserLikesTheVideo() {
        signIn()
        open("v1")
        assertEquals("0", text(R.id.txtVideoLikes))
        click(R.id.btnLike)
        assertEquals("1", text(R.id.txtVideoLikes))
        // The server refuses a second like, and the count stays
        click(R.id.btnLike)
        assertEquals("1", text(R.id.txtVideoLikes))
        // The server's own count confirms that only one like was stored.
        assertEquals(1L, client().get("v1").blockingFirst().likesCount)
    }

    @Test
    fun followsAndUnfollowsTheOwnersChannel() {
        signIn()
        open("v1")
        assertEquals(app.getString(R.string.txt_btn_subscribe), text(R.id.btnFollow))
        click(R.id.btnFollow)
        assertEquals(app.getString(R.string.txt_btn_unsubscribe), text(R.id.btnFollow))
        // The button label and the server's subscription state both toggle on each click.
        assertTrue(client().getChannelSubscriptionStatus("c1").blockingFirst().isSubscribed)
        click(R.id.btnFollow)
        assertEquals(app.getString(R.string.txt_btn_subscribe), text(R.id.btnFollow))
        assertFalse(client().getChannelSubscriptionStatus("c1").blockingFirst().isSubscribed)
    }

    @Test
    fun loadsTheLikeAndSubscriptionOnceTheUserSignsIn() {
        open("v1")
        signIn()
        // Like and subscribe go through client() and not through the screen. The screen therefore
        // keeps the unliked label until the LOGEDIN broadcast makes it read both again.
        client().like("v1").blockingAwait()
        client().subscribe("c1").blockingAwait()
        assertEquals(app.getString(R.string.txt_btn_like), text(R.id.btnLike))
        app.sendBroadcast(Intent("ir.belvivia.inet.LOGEDIN"))
        idle()
        assertEquals(app.getString(R.string.txt_btn_liked), text(R.id.btnLike))
        assertEquals(app.getString(R.string.txt_btn_unsubscribe), text(R.id.btnFollow))

        // a video with no channel (an upload may have none): its like is read all the same
        val upload = client().initUpload().blockingFirst()
        // completeUpload is given empty channel fields, and its raw JSON body is parsed into a
        // Video to get the new id.
        val noChannel = Gson().fromJson(client().completeUpload(upload.id, "بی کانال", "", 1, "", "", "", "", "")
                .blockingFirst().string(), Video::class.java)
        open(noChannel.id)
        client().like(noChannel.id).blockingAwait()
        app.sendBroadcast(Intent("ir.belvivia.inet.LOGEDIN"))
        idle()
        assertEquals(app.getString(R.string.txt_btn_liked), text(R.id.btnLike))
    }

    @Test
    fun sendsTheViewEventOnceWhenPlaybackStarts() {
        signIn()
        open("v1")
        // Opening a video as u1 sends one view event with the video id and the user id. Pausing
        // and playing afterwards send none.
        assertEquals(1, server.viewEvents.size)
        assertEquals("v1", server.viewEvents[0]["id"])
        assertEquals("u1", server.viewEvents[0]["userId"])
        player.view!!.findViewById<View>(R.id.exo_pause).performClick()
        idle()
        player.view!!.findViewById<View>(R.id.exo_play).performClick()
        idle()
        assertEquals(1, server.viewEvents.size)
    }

    @Test
    fun downloadsTheVideoOnceStorageIsAllowed() {
        open("v1")
        click(R.id.btnDownload)
        // The click asks for storage permission with request code 4 and creates no task until the
        // permission is granted.
        assertEquals(4, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(DownloadManager.taskDao.downloads.isEmpty())

        val added = ArrayList<PersistableDownloadTask>()  // what the downloads page is handed to show
        // Only onDownloadAdded is recorded; the other callbacks do nothing.
        DownloadManager.subscribe(object : DownloadListener {
            override fun onDownloadAdded(task: PersistableDownloadTask) { added += task }
            override fun onServiceConnectionChanged(connected: Boolean) = Unit
            override fun onDownloadProgress(id: Int, soFar: Int, total: Int) = Unit
            override fun onDownloadError(id: Int, throwable: Throwable) = Unit
            override fun onDownloadCompleted(id: Int) = Unit
            override fun onDownloadPending(id: Int, soFarBytes: Int, totalBytes: Int) = Unit
            override fun onDownloadPaused(id: Int) = Unit
            override fun onDownloadCanceled(id: Int) = Unit
        })
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric does not call back on its own. The test grants the permission and then hands
        // the result to the activity with the same code 4.
        activity.onRequestPermissionsResult(4, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val task = DownloadManager.taskDao.downloads.single()
        assertEquals(DownloadStatus.PENDING, added.single().status)  // shown as in progress, not failed
        // The task copies the video's id, title and file URL, along with its channel and its
        // owner.
        assertEquals(listOf("v1", "گل‌های هفته", address + "files/video-v1.mp4", "c1", "ورزش امروز", "u1", "سارا"),
                listOf(task.remoteId, task.title, task.downloadUrl, task.channelId, task.channelName, task.ownerId, task.ownerName))
        // The file goes into the download directory under the remote id, so v1 becomes v1.mp4.
        assertEquals(File(DownloadManager.downloadDirectory, "v1.mp4").path, task.path)
    }
}
