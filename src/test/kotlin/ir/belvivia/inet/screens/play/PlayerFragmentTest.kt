/*
 * Checks the player fragment's controls on the video page. The play and pause buttons swap as
 * playback toggles. The replay button appears once a video of known length has run out. The
 * fullscreen button switches orientation while the same fragment keeps playing.
 */
package ir.belvivia.inet.screens.play

import android.content.pm.ActivityInfo
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.Player
import ir.belvivia.inet.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.time.Duration

class PlayerFragmentTest : PlayTestCase() {

    private fun button(id: Int): View = player.view!!.findViewById(id)!!

    private fun tap(id: Int) {
        button(id).performClick()
        idle()
    }

    @Test
    fun playsPausesAndReplaysAtTheEnd() {
        // Gives the retriever a duration of 60000 ms for v1's URL, so that idling the looper 61
        // seconds below carries playback past its end.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(address + "files/video-v1.mp4")),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000")
        open("v1")
        assertEquals(Player.STATE_READY, player.exoPlayer.playbackState)
        assertEquals(View.VISIBLE, button(R.id.exo_pause).visibility)
        assertEquals(View.GONE, button(R.id.exo_play).visibility)

        // Only one of exo_pause and exo_play is visible at a time, and which one follows
        // playWhenReady.
        tap(R.id.exo_pause)
        assertFalse(player.exoPlayer.playWhenReady)
        assertEquals(View.VISIBLE, button(R.id.exo_play).visibility)
        tap(R.id.exo_play)
        assertTrue(player.exoPlayer.playWhenReady)
        assertEquals(View.VISIBLE, button(R.id.exo_pause).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(Player.STATE_ENDED, player.exoPlayer.playbackState)
        assertTrue(button(R.id.btnReplayVideo).isShown)
        tap(R.id.btnReplayVideo)
        // Replay seeks back to position 0 and resumes, and the replay button goes away again.
        assertEquals(0, player.exoPlayer.currentPosition)
        assertEquals(Player.STATE_READY, player.exoPlayer.playbackState)
        assertEquals(View.GONE, button(R.id.btnReplayVideo).visibility)
    }

    @Test
    fun goesFullScreenAndBack() {
        open("v1")
        val playing = player
        tap(R.id.btnFullScreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // Requesting an orientation does not rotate the screen in Robolectric. The test therefore
        // applies the landscape qualifier and delivers the configuration change itself.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(app.resources.configuration)
        idle()
        // The same fragment instance serves after the change and is still playing. In landscape
        // the details below the player are hidden.
        assertSame(playing, player)
        assertTrue(player.exoPlayer.playWhenReady)
        assertEquals(View.GONE, view<View>(R.id.videoContentLayout).visibility)

        tap(R.id.btnFullScreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange(app.resources.configuration)
        idle()
        assertSame(playing, player)
        assertEquals(View.VISIBLE, view<View>(R.id.videoContentLayout).visibility)
        assertEquals("گل‌های هفته", text(R.id.txtVideoTitle))
    }
}
