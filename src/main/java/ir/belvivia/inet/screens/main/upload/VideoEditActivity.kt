/*
 * Lets the user change a video's title, description, category and channel, sends the change to the
 * server and returns the updated video to the caller. onCreate reads the Video from the
 * "video_object" extra and, on first creation only, adds an UploadDetailsFragment and a player for
 * the video URL. The done action reads the form from the fragment found by its tag, builds a
 * VideoPatch and runs inetClient.patch in an ObservableWorker registered under editVideoWorkerId.
 * When the request succeeds, the returned fields are copied into the held video, which is put back
 * under "video_object" with RESULT_OK before the activity finishes.
 */
package ir.belvivia.inet.screens.main.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout

import com.github.landetra.mushtudroid.fragment.player.PlayerFragment
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.model.Video
import io.belvivia.inet.model.VideoPatch

import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.screens.base.BaseActivity

import kotlinx.android.synthetic.main.activity_video_edit.*

class VideoEditActivity : BaseActivity() {

    // Set in onCreate from the "video_object" extra, so that extra must hold a Video or the cast
    // throws; on success it is updated in place and sent back.
    private lateinit var video: Video

    // Taken once per activity instance so that startWorker and stopWorker refer to the same patch
    // worker.
    private val editVideoWorkerId = WorkersContainer.getUniqueId()
    // Progress message shown while the patch request runs; it is dismissed on completion or on
    // error.
    private var snackBar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_edit)
        setSupportActionBar(toolbar)
        title = getString(R.string.title_activity_video_edit)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        video = intent.getSerializableExtra("video_object") as Video

        // After recreation the fragment manager restores both fragments, and adding them again
        // would give duplicates; the tag lets the done action find the details fragment later.
        if (savedInstanceState == null) {
            val fragment = UploadDetailsFragment()
            // The fragment gets the same extras the activity got, including the video.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, "upload_details_fragment")
                    .commitNowAllowingStateLoss()

            val playerFragment = PlayerFragment.Factory.default(video.videoUrl)
            supportFragmentManager.beginTransaction()
                    .add(R.id.playerContainer, playerFragment)
                    .commitNowAllowingStateLoss()
        }

        InetApplication.graph.inject(this
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable, so a null itemId falls through to super.
        return when (item?.itemId) {
            R.id.action_done -> {
                val fragment = supportFragmentManager.findFragmentByTag("upload_details_fragment")
                // If no fragment has that tag, or it is of another type, nothing is sent, but the
                // press still counts as handled.
                val detailsFragment: UploadDetailsFragment? = fragment as? UploadDetailsFragment

                // ValidationException raised inside the apply block is caught below, so the press
                // is consumed without a snackbar or request.
                try {
                    if (detailsFragment != null) {
                        val videoPatch = VideoPatch().apply {
                            title = detailsFragment.videoTitle
                            overview = detailsFragment.videoDescription
                            // A missing category stops the edit before any progress message or
                            // network call.
                            if (detailsFragment.category == null) {
                                throw UploadDetailsFragment.ValidationException()
                            }

                            // The category is sent by name; the !! is covered by the null check
                            // above.
                            categoryName = detailsFragment.category!!.name
                            channelId = detailsFragment.selectedChannelId
                        }


                        // A snackbar is only made when none exists yet.
                        if (snackBar == null) {
                            snackBar =
                                    Snackbar.make(findViewById<LinearLayout>(R.id.root), "در حال ارسال اطلاعات...",
                                            Snackbar.LENGTH_INDEFINITE)
                            snackBar!!.show()
                        }

                        // The worker is started under the shared id before the callback is
                        // attached.
                        val worker = ObservableWorker.Factory.create(inetClient.patch(video.id, videoPatch))
                        startWorker(worker, editVideoWorkerId)
                        worker.subscribe(ObservableWorker.Factory.createCallback<Video> {
                            // Only these four display fields are copied from the response, so
                            // fields not listed keep the values from the incoming intent.
                            onNext = { video ->
                                val intent = Intent()
                                val bundle = Bundle()
                                this@VideoEditActivity.video.apply {
                                    title = video.title
                                    overview = video.overview
                                    channelName = video.channelName
                                    categoryName = video.categoryName
                                }

                                bundle.putSerializable("video_object", this@VideoEditActivity.video)
                                intent.putExtras(bundle)
                                setResult(Activity.RESULT_OK, intent)
                                this@VideoEditActivity.finish()
                            }
                            // Frees the worker id and hides the progress message; onNext may
                            // already have called finish.
                            onComplete = {
                                stopWorker(editVideoWorkerId)
                                snackBar?.dismiss()
                            }
                            // On error the activity stays open with the form intact; the only
                            // output is the printed stack trace.
                            onErrorDoFirst = { error ->
                                stopWorker(editVideoWorkerId)
                                (error as java.lang.Throwable).printStackTrace()
                                snackBar?.dismiss()
                            }
                        })
                    }
                } catch (error: UploadDetailsFragment.ValidationException) {
                    //NOOP
                }
                // true is returned for the done action whether or not a request was sent.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
