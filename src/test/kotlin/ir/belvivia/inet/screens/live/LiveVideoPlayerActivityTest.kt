/*
 * Starts LiveVideoPlayerActivity with a stream Uri that has a query string. It checks that the
 * activity's only fragment, a PlayerFragment, plays that Uri in LIVE mode with an HLS media source
 * and reaches the ready state.
 */
package ir.belvivia.inet.screens.live

import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.screens.play.PlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class LiveVideoPlayerActivityTest : AppTestCase() {

    @Test
    fun playsTheGivenUriInLiveMode() {
        val uri = Uri.parse(address + "files/live.m3u8?token=t1")
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity::class.java).putExtra("video_uri", uri)
        val activity = Robolectric.buildActivity(LiveVideoPlayerActivity::class.java, intent).setup().get()
        idle()
        // single() fails if the activity adds any fragment besides the player.
        val player = activity.supportFragmentManager.fragments.single() as PlayerFragment
        assertEquals(PlayerFragment.PlayerMode.LIVE, player.playerMode)
        assertEquals(uri.toString(), player.videoUrl)
        // the stream's type is read from its path, whatever query follows it
        assertTrue(PlayerFragment::class.java.getDeclaredField("contentMediaSource").apply { isAccessible = true }
                .get(player) is HlsMediaSource)
        // After idle the player must be READY with playWhenReady set, so playback starts on its
        // own.
        assertEquals(Player.STATE_READY, player.exoPlayer.playbackState)
        assertTrue(player.exoPlayer.playWhenReady)
    }
}
