/*
 * Form for a channel's name, description, social links, logo and banner. onCreate fills the fields
 * from the channel passed in, or from a new Channel when none is passed. Tapping a picture starts
 * a two-step chain through onActivityResult, a pick followed by a crop, and keeps the cropped Uri
 * in logoUri or bannerUri. The done menu item runs saveChannel, which creates or updates the
 * channel, uploads any cropped pictures, sets the saved channel as the result and then finishes.
 */
package ir.belvivia.inet.screens.channel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView

import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.ContactInfo
import io.belvivia.inet.model.FileDetails
import io.belvivia.inet.model.ResourceUri
import io.belvivia.inet.model.UploadCompletion
import io.reactivex.Observable

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.profile.CropImageActivity

import kotlinx.android.synthetic.main.activity_edit_channel.*

import java.io.File

/**
 * Creates a channel (no "channel_object" extra) or edits the given one, and returns it as
 * "channel_object".
 */
class EditChannelActivity : BaseActivity() {

    /**
     * Worker id shared by startWorker in saveChannel and by both stopWorker calls in its callback.
     */
    private val channelSaverWorkerId = WorkersContainer.getUniqueId()
    /**
     * Replaced in onCreate by the passed channel, if there is one; saveChannel creates the channel
     * when its id is empty and updates it otherwise.
     */
    private var channel = Channel()
    /**
     * Set only after a crop succeeds (request codes 3 and 4); while it is null, that picture is
     * not uploaded.
     */
    private var logoUri: Uri? = null
    private var bannerUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_channel)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (intent.getSerializableExtra("channel_object") as? Channel)?.let { channel = it }
        // Titled with the channel's name, or with the new-channel title when the name is null.
        title = channel.name ?: getString(R.string.title_activity_new_channel)

        txtInputChannelName.setText(channel.name)
        txtInputChannelDescription.setText(channel.description)
        txtInputSiteAddress.setText(channel.socialInfo?.siteAddress)
        txtInputFacebookAddress.setText(channel.socialInfo?.facebookAddress)
        txtInputInstagramAddress.setText(channel.socialInfo?.instagramAddress)
        txtInputTelegramAddress.setText(channel.socialInfo?.telegramAddress)
        txtInputTwitterAddress.setText(channel.socialInfo?.twitterAddress)

        // Existing pictures are loaded from their URLs; the logo is only fitted, while the banner
        // is also centre-cropped.
        channel.logoUrl?.let { Picasso.with(this).load(it).fit().into(imgChannelLogo) }
        channel.bannerUrl?.let { Picasso.with(this).load(it).fit().centerCrop().into(imgChannelBanner) }
        // 1 and 2 pick the logo and the banner, 3 and 4 are their crops
        imgChannelLogo.setOnClickListener { pickImage(1) }
        imgChannelBanner.setOnClickListener { pickImage(2) }
    }

    private fun pickImage(requestCode: Int) {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or crop, or one without a Uri, leaves the previous picture and Uri in
        // place.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        when (requestCode) {
            // Adding 2 ties each crop to its picture: a logo pick (1) comes back as 3 and a banner
            // pick (2) as 4.
            1, 2 -> startActivityForResult(Intent(this, CropImageActivity::class.java).putExtra("src_uri", uri), requestCode + 2)
            3 -> {
                logoUri = uri
                Picasso.with(this).load(uri).fit().into(imgChannelLogo)
            }
            4 -> {
                bannerUri = uri
                Picasso.with(this).load(uri).fit().centerCrop().into(imgChannelBanner)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            saveChannel()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Blank or whitespace-only input becomes null, so an emptied field clears the value rather
     * than storing spaces.
     */
    private fun inputText(editText: EditText): String? = editText.text.toString().ifBlank { null }

    private fun saveChannel() {
        // Returning here happens before any request or worker starts, and no message is shown.
        channel.name = inputText(txtInputChannelName) ?: return  // a channel needs a name: nothing is saved
        channel.description = inputText(txtInputChannelDescription)
        // The existing ContactInfo is reused when present, otherwise a new one is made; every
        // address field is overwritten, and blank ones become null.
        channel.socialInfo = (channel.socialInfo ?: ContactInfo()).apply {
            siteAddress = inputText(txtInputSiteAddress)
            facebookAddress = inputText(txtInputFacebookAddress)
            instagramAddress = inputText(txtInputInstagramAddress)
            telegramAddress = inputText(txtInputTelegramAddress)
            twitterAddress = inputText(txtInputTwitterAddress)
        }
        // An empty id means the channel is created; otherwise it is updated under its id.
        val request = if (channel.id.isEmpty()) inetClient.create(channel) else inetClient.updateChannel(channel.id, channel)
        // The pictures need the channel's id, so they are uploaded once it is saved
        val observable = request.flatMap { saved ->
            uploadPicture(logoUri) { inetClient.finalizeChannelLogoUpload(saved.id, it) }.doOnNext { saved.logoUrl = it.uri }
                    .concatWith(uploadPicture(bannerUri) { inetClient.finalizeChannelBannerUpload(saved.id, it) }.doOnNext { saved.bannerUrl = it.uri })
                    .ignoreElements()
                    .andThen(Observable.just(saved))
        }
        // The observable above uploads the logo before the banner, each only when its Uri is set.
        // It stores each returned uri on the saved channel and emits that channel once both
        // uploads are done.
        val worker = ObservableWorker.create(observable)
        // Started before subscribing; the same id is stopped on completion and before any error
        // handler runs.
        startWorker(worker, channelSaverWorkerId)
        worker.subscribe(ObservableWorker.createCallback<Channel> {
            // The saved channel, including any new picture URLs, becomes the result; the activity
            // finishes only in onComplete.
            onNext = { setResult(Activity.RESULT_OK, Intent().putExtra("channel_object", it)) }
            onComplete = {
                stopWorker(channelSaverWorkerId)
                finish()
            }
            // Runs before the IO and other-error handlers, so the worker is stopped whichever
            // message is shown; the activity stays open for another try.
            onErrorDoFirst = { stopWorker(channelSaverWorkerId) }
            onIOError = { showCafebarSnackedMessage(getString(R.string.txt_message_network_problem)) }
            onOtherErrors = { showCafebarSnackedMessage(getString(R.string.message_error_unknown)) }
        })
    }

    /**
     * Returns an empty observable when no Uri is set, so concatWith simply moves on. Otherwise it
     * asks for an upload slot, streams the file to the slot's url, and only after the upload
     * completes calls finalize with the slot's id and shard id.
     */
    private fun uploadPicture(uri: Uri?, finalize: (UploadCompletion) -> Observable<ResourceUri>): Observable<ResourceUri> {
        // The Uri's path is read as a local file path.
        val file = uri?.path?.let { File(it) } ?: return Observable.empty()
        return inetClient.initChannelPicsUpload(file.name).flatMap { info ->
            val stream = file.inputStream()
            // The content type is the fixed value image/jpeg; info.url!! throws if the slot comes
            // back without a url.
            inetClient.uploadFile(FileDetails(stream, file.name, file.length(), "image/jpeg"), info.url!!)
                    .doFinally { stream.close() }
                    .ignoreElements()
                    .andThen(Observable.defer { finalize(UploadCompletion(info.id, info.shardId)) })
        }
    }
}
