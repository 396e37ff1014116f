/*
 * Hosts a VideoBrowserFragment for picking a video and hands the chosen item's data string to
 * UploadDetailsActivity as "video_uri", with request code 3. When that activity returns RESULT_OK,
 * this one also reports RESULT_OK and finishes, which passes the success back to whatever started
 * it.
 */
package ir.belvivia.inet.screens.main.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import ir.belvivia.android.videobrowser.VideoBrowserFragment
import ir.belvivia.android.videobrowser.VideoItem
import ir.belvivia.android.videobrowser.VideoItemClickListener
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity

import kotlinx.android.synthetic.main.activity_video_browser.*

class VideoBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_browser)

        setSupportActionBar(toolbar)
        title = getString(R.string.title_activity_video_browser)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Created on every onCreate, so it captures the current activity instance for starting
        // UploadDetailsActivity.
        val videoItemClickListener = object : VideoItemClickListener {
            override fun onVideoItemClicked(videoItem: VideoItem) {
                val bundle = Bundle()
                bundle.putString("video_uri", videoItem.data)
                val intent = Intent(this@VideoBrowserActivity, UploadDetailsActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 3)
            }
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; the restored one is given the listener again.
        if (savedInstanceState == null) {
            val fragment = VideoBrowserFragment()
            fragment.setVideoItemClickListener(videoItemClickListener)
            // commitNowAllowingStateLoss adds the fragment synchronously, so it is in the
            // container before onCreate returns.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, null)
                    .commitNowAllowingStateLoss()
        } else (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as VideoBrowserFragment)
                .setVideoItemClickListener(videoItemClickListener)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results are left alone, so the browser stays open for
        // another pick.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
