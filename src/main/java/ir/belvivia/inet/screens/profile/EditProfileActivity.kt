/*
 * Shows the stored current user's name, avatar, about-me text and social addresses in editable
 * fields, and on the done action writes the field values back into that user and sends it to the
 * server. onCreate fills the form from storage. onOptionsItemSelected reads the form, applies the
 * prefix rule to each social address, then runs the update call as an ObservableWorker keyed by
 * updateUserWorkerId. When the worker emits, the returned user replaces the stored one. On
 * completion the activity returns RESULT_OK and closes, while an error only stops the worker and
 * leaves the form open.
 */
package ir.belvivia.inet.screens.profile

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView

import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.ContactInfo
import io.belvivia.inet.model.User

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

class EditProfileActivity : BaseActivity() {

    /**
     * Key passed to both startWorker and stopWorker, so the completion and error callbacks stop
     * the worker that the done action started.
     */
    private val updateUserWorkerId = WorkersContainer.uniqueId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        val currentUser = storage.getCurrentUser()
        // With no stored user the title is empty and every field keeps its layout content.
        title = currentUser?.name ?: ""

        // The avatar is requested only when the user has an image URL; fit scales it to the
        // ImageView and CircleTransform crops it round.
        currentUser?.imageUrl?.let {
            Picasso.with(this).load(it)
                    .fit()
                    .transform(CircleTransform())
                    .into(findViewById<ImageView>(R.id.imgUserAvatar), null)
        }

        findViewById<TextInputEditText>(R.id.txtInputDisplayName).setText(storage.getCurrentUser()?.name)

        findViewById<TextInputEditText>(R.id.txtInputAboutMe).setText(storage.getCurrentUser()?.aboutMe)

        // Each social field is set only when its address is non-null, so a missing address leaves
        // the field as the layout defined it.
        storage.getCurrentUser()?.contactInfo?.facebookAddress?.let {
            findViewById<TextInputEditText>(R.id.txtInputFacebookAddress).setText(it)
        }

        storage.getCurrentUser()?.contactInfo?.twitterAddress?.let {
            findViewById<TextInputEditText>(R.id.txtInputTwitterAddress).setText(it)
        }

        storage.getCurrentUser()?.contactInfo?.telegramAddress?.let {
            findViewById<TextInputEditText>(R.id.txtInputTelegramAddress).setText(it)
        }

        storage.getCurrentUser()?.contactInfo?.instagramAddress?.let {
            findViewById<TextInputEditText>(R.id.txtInputInstagramAddress).setText(it)
        }

        storage.getCurrentUser()?.contactInfo?.googlePlus?.let {
            findViewById<TextInputEditText>(R.id.txtInputGooglePlusAddress).setText(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item or any other id goes to the superclass.
        if (item?.itemId == R.id.action_done) {
            val user = storage.getCurrentUser()

            if (user != null) {
                // An emptied name field keeps the previous name, while about-me below is always
                // overwritten, even with an empty string.
                if (findViewById<TextInputEditText>(R.id.txtInputDisplayName).text.isNotEmpty()) {
                    user.name = findViewById<TextInputEditText>(R.id.txtInputDisplayName).text.toString()
                }

                user.aboutMe = findViewById<TextInputEditText>(R.id.txtInputAboutMe).text.toString()

                // Created so the apply blocks below, which do nothing on null, always run and can
                // clear addresses.
                if (user.contactInfo == null) {
                    user.contactInfo = ContactInfo()
                }

                // An address is kept only when it starts with the hint prefix and has something after it
                user.contactInfo?.apply {
                    val googlePlusText = findViewById<TextInputEditText>(R.id.txtInputGooglePlusAddress).text.toString()
                    val text = googlePlusText.removePrefix(getString(R.string.txt_hint_social_google_plus))
                    // With prefix P, "Pabc" is stored whole, while both "P" and "abc" (no prefix)
                    // become null.
                    googlePlus = if (text != googlePlusText && text.isNotEmpty()) googlePlusText else null
                }

                user.contactInfo?.apply {
                    val instagramText = findViewById<TextInputEditText>(R.id.txtInputInstagramAddress).text.toString()
                    val text = instagramText.removePrefix(getString(R.string.txt_hint_social_instagram))
                    instagramAddress = if (text != instagramText && text.isNotEmpty()) instagramText else null
                }

                user.contactInfo?.apply {
                    val telegramText = findViewById<TextInputEditText>(R.id.txtInputTelegramAddress).text.toString()
                    val text = telegramText.removePrefix(getString(R.string.txt_hint_social_telegram))
                    telegramAddress = if (text != telegramText && text.isNotEmpty()) telegramText else null
                }

                user.contactInfo?.apply {
                    val twitterText = findViewById<TextInputEditText>(R.id.txtInputTwitterAddress).text.toString()
                    val text = twitterText.removePrefix(getString(R.string.txt_hint_social_twitter))
                    twitterAddress = if (text != twitterText && text.isNotEmpty()) twitterText else null
                }

                user.contactInfo?.apply {
                    val facebookText = findViewById<TextInputEditText>(R.id.txtInputFacebookAddress).text.toString()
                    val text = facebookText.removePrefix(getString(R.string.txt_hint_social_facebook))
                    facebookAddress = if (text != facebookText && text.isNotEmpty()) facebookText else null
                }

                // onNext stores the user the server returns; onComplete stops the worker, sets
                // RESULT_OK and finishes; on error the worker is stopped first and the activity
                // stays open.
                ObservableWorker.create(inetClient.updateUser(user)).let { worker ->
                    startWorker(worker, updateUserWorkerId)
                    worker.subscribe(ObservableWorker.createCallback<User> {
                        setOnNext {
                            storage.setCurrentUser(it)
                        }

                        setOnComplete {
                            stopWorker(updateUserWorkerId)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        onErrorDoFirst = {
                            stopWorker(updateUserWorkerId)
                        }
                    })
                }
            }

            // The action counts as handled even when no user is stored and nothing is sent.
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
