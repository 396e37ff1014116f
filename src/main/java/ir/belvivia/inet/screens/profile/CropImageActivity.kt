/*
 * Crops the image whose Uri the caller passes in the "src_uri" extra and returns the cropped
 * file's Uri with RESULT_OK. Tapping the done menu item writes the crop asynchronously to a fresh
 * temp file in cacheDir. The completion listener then puts the result Uri into an Intent, sets the
 * result and finishes. That listener is set in onStart and cleared in onStop, so it is only
 * attached while the activity is started.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity

import kotlinx.android.synthetic.main.activity_crop_image.*

import java.io.File

class CropImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_crop_image)
        cropImageView.setImageUriAsync(intent.getParcelableExtra("src_uri"))
        cropImageView.setOnCropImageCompleteListener { view, result ->
            val data = Intent()
            data.data = result.uri
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onStart() {
        super.onStart()
        // Set again on every start because onStop removes it.
        cropImageView.setOnCropImageCompleteListener { view, result ->
            val data = Intent()
            data.data = result.uri
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onStop() {
        // Detaching before stopping means a crop that finishes while the activity is stopped calls
        // no listener here.
        cropImageView.setOnCropImageCompleteListener(null)
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.action_done) {
            // createTempFile creates a new, uniquely named "inet…jpg" file in cacheDir on each
            // tap, so earlier outputs are not overwritten.
            val outputUri = Uri.fromFile(File.createTempFile("inet", ".jpg", cacheDir))
            cropImageView.saveCroppedImageAsync(outputUri)
            // Any other item, such as the up arrow, falls through to the default handling.
            true
        } else super.onOptionsItemSelected(item)
    }
}
