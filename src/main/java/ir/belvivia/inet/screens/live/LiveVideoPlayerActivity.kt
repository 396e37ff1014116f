/*
 * Shows a live stream full-screen by hosting a PlayerFragment in LIVE mode, built from the Uri
 * passed in the "video_uri" intent extra.
 */
package ir.belvivia.inet.screens.live

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.play.PlayerFragment

class LiveVideoPlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_player)

        val attrs = window.attributes
        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attrs

        // This is skipped on recreation because the fragment manager restores the fragment added
        // earlier, and adding it again would stack a second player.
        if (savedInstanceState == null) {
            // This throws NullPointerException when the intent has no "video_uri" extra.
            val trackUrl = (intent.getParcelableExtra<Uri>("video_uri")!!).toString()
            val videoId = ""
            val fragment = PlayerFragment.Factory.newInstance(trackUrl, videoId, PlayerFragment.PlayerMode.LIVE)
            supportFragmentManager.beginTransaction().add(R.id.playerContainer, fragment).commitNowAllowingStateLoss()
        }
    }
}
