/*
 * Runs the launch screen: it asks the server whether a newer stable build exists, then either
 * shows an update dialog or loads the current user and opens the main screen. Store builds send
 * the user to the store page, falling back to the browser. Other builds download the APK inside
 * the dialog, ask for storage permission first if needed, and then prompt to install.
 * showForceUpdate sets updateDialog, apkStorePath and apkDownloadLink, and downloadApkFile, the
 * download listener and the install prompts read them later.
 */
package ir.belvivia.inet.screens.launcher

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import co.ronash.pushe.Pushe

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.github.landetra.mushtudroid.utils.hasStorageAccessPermission
import com.github.landetra.mushtudroid.utils.requestStorageAccessPermission
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import ir.belvivia.inet.R
import ir.belvivia.inet.application.ApplicationVariants
import ir.belvivia.inet.downloads.DownloadListener
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.launcher.launchCafeBazaar
import ir.belvivia.inet.launcher.launchInstallIntent
import ir.belvivia.inet.launcher.launchPlayStore
import ir.belvivia.inet.launcher.launchWebBrowser
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.main.MainActivity

import java.io.File
import java.io.IOException

class LauncherActivity : BaseActivity() {
    /**
     * Each instance gets its own ids, so every startWorker and stopWorker pair, retries included,
     * refers to the same worker.
     */
    private val getUserWorkerId = WorkersContainer.getUniqueId()
    private val getAppVersionWorkerId = WorkersContainer.getUniqueId()

    /**
     * Null whenever no update dialog is showing; the listener reaches it through ?. so late
     * download events do nothing.
     */
    internal var updateDialog: MaterialDialog? = null
    /**
     * Stays empty until showForceUpdate sets it; the download target and both install launches
     * read it.
     */
    internal var apkStorePath = ""
    internal var apkDownloadLink = ""
    /**
     * Stays 0 until downloadApkFile creates a task; the negative handler pauses whatever id it
     * holds.
     */
    internal var apkDownloadId: Int = 0

    private fun navigateToMainPage() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing here means Back from the main screen does not return to the launcher.
        finish()
    }

    /**
     * Only progress, error and completion affect the dialog; the other events are ignored.
     */
    private val apkDownloadListener = object : DownloadListener {
        override fun onServiceConnectionChanged(isConnected: Boolean) = Unit
        override fun onDownloadAdded(task: PersistableDownloadTask) = Unit
        override fun onDownloadPending(id: Int, soFarBytes: Int, totalBytes: Int) = Unit
        override fun onDownloadPaused(id: Int) = Unit
        override fun onDownloadCanceled(id: Int) = Unit

        override fun onDownloadProgress(id: Int, soFar: Int, total: Int) {
            updateDialog?.apply {
                val txtMessage = customView?.findViewById<TextView>(R.id.txtDialogMessage)
                val progressBar = customView?.findViewById<ProgressBar>(R.id.downloadProgress)
                val txtProgress = customView?.findViewById<TextView>(R.id.txtDownloadProgress)
                // Float division avoids integer truncation to 0; for example 512 of 2048 bytes
                // gives 0.25 × 100 = 25, shown as "25 %".
                val percent = ((soFar.toFloat() / total.toFloat()) * 100).toInt()
                progressBar?.progress = percent
                txtProgress?.text = "$percent %"
                txtMessage?.text = "در حال دانلود برنامه"
            }
        }

        override fun onDownloadError(id: Int, throwable: Throwable) {
            updateDialog?.apply {
                val dialogMessage = customView?.findViewById<TextView>(R.id.txtDialogMessage)
                // Hides the progress area and re-enables the positive button, so pressing it again
                // starts a new download through onUpdateDialogPositive.
                customView?.findViewById<View>(R.id.downloadLayout)?.visibility = View.GONE
                dialogMessage?.text = "دانلود برنامه با خطا مواجه شد، لطفا دوباره تلاش کنید."
                getActionButton(DialogAction.POSITIVE).isEnabled = true
            }
        }

        override fun onDownloadCompleted(id: Int) {
            // Unsubscribes first so no further events reach this dialog, then swaps it for the
            // install prompt and launches the installer at once; the prompt lets the user launch
            // it again.
            DownloadManager.unsubscribe(this)
            updateDialog?.dismiss()
            updateDialog = null
            showApkInstallConfirmationDialog()
            launchInstallIntent(this@LauncherActivity, File(apkStorePath))
        }
    }

    /**
     * Used only for forced updates: it stops listening, pauses the task and closes the activity,
     * so the app cannot be entered without updating.
     */
    private fun onUpdateDialogNegative(dialog: MaterialDialog) {
        DownloadManager.unsubscribe(apkDownloadListener)
        DownloadManager.pauseTask(apkDownloadId)
        dialog.dismiss()
        updateDialog = null
        finish()
    }

    private fun onUpdateDialogPositive(dialog: MaterialDialog) {
        // Store variants leave the download to the store app; the activity finishes whether the
        // store or the browser opened.
        if (ApplicationVariants.isCafeBazaarVariant) {
            val packageName = "ir.belvivia.inet"
            val cafeBazaarLaunchUrl = Uri.parse("market://details?id=$packageName")
            // If the store app cannot be launched, the server-supplied link is opened in a browser
            // instead.
            if (!launchCafeBazaar(this, cafeBazaarLaunchUrl))
                launchWebBrowser(this, apkDownloadLink)
            finish()
        } else if (ApplicationVariants.isGooglePlayVariant) {
            val packageName = "ir.belvivia.inet"
            val playStoreLaunchUri = Uri.parse("market://details?id=$packageName")
            if (!launchPlayStore(this, playStoreLaunchUri))
                launchWebBrowser(this, apkDownloadLink)
            finish()
        } else {
            // Resets the progress to 0 and disables the positive button so a second download
            // cannot start while one runs. The error and permission-denied paths re-enable it.
            dialog.apply {
                customView?.findViewById<View>(R.id.downloadLayout)?.visibility = View.VISIBLE
                val dialogMessage = customView?.findViewById<TextView>(R.id.txtDialogMessage)
                val downloadProgress = customView?.findViewById<ProgressBar>(R.id.downloadProgress)
                val progressText = customView?.findViewById<TextView>(R.id.txtDownloadProgress)
                downloadProgress?.progress = 0
                progressText?.text = "0 %"
                dialogMessage?.text = "در حال دانلود برنامه"
                getActionButton(DialogAction.POSITIVE).isEnabled = false
            }
            downloadApkFile()
        }
    }

    private fun showApkInstallConfirmationDialog() {
        // autoDismiss(false) keeps the prompt open after the positive press, so the installer can
        // be relaunched; only the negative button closes the prompt and the activity.
        MaterialDialog.Builder(this)
            .title(R.string.title_dialog_force_update)
            .content("دانلود برنامه تمام شد.")
            .positiveText(R.string.txt_update)
            .negativeText(R.string.txt_negative)
            .autoDismiss(false)
            .onPositive { _, _ ->
                launchInstallIntent(this@LauncherActivity, File(apkStorePath))
            }.onNegative { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()
    }

    private fun showForceUpdate(downloadLink: String, forceUpdate: Boolean) {
        // Both values are stored before the dialog opens, because the positive handler and the
        // download read them later.
        apkDownloadLink = downloadLink
        apkStorePath = DownloadManager.createPath("inet.apk")
        // cancelable(false) forces a button choice. When the update is not forced, the negative
        // button skips it and goes on to load the user.
        updateDialog = MaterialDialog.Builder(this)
            .title(R.string.title_dialog_force_update)
            .positiveText(R.string.txt_update)
            .negativeText(R.string.txt_cancel)
            .customView(R.layout.dialog_force_update, false)
            .autoDismiss(false)
            .onPositive { dialog, _ -> onUpdateDialogPositive(dialog) }
            .onNegative { dialog, _ ->
                if (forceUpdate) onUpdateDialogNegative(dialog)
                else { dialog.dismiss(); startGettingUser() }
            }.cancelable(false)
            .show()
    }

    /**
     * A successful load stores the user and opens the main screen; most failures open it anyway.
     */
    private fun startGettingUser() {
        val worker = ObservableWorker.create(inetClient.currentUser())
        startWorker(worker, getUserWorkerId)
        worker.subscribe(ObservableWorker.createCallback {
            onNext = {
                storage.setCurrentUser(it)
            }
            onComplete = {
                stopWorker(getUserWorkerId)
                navigateToMainPage()
            }
            // Stopping the worker lets the retry register a new worker under the same id.
            onErrorDoFirst = {
                stopWorker(getUserWorkerId)
            }
            onIOError = {
                showSnackedMessageWithRetry(getString(R.string.txt_message_check_network)) {
                    startGettingUser()
                }
            }
            // A rejected session clears the stored user; the screen still opens, because
            // onErrorDoLast only holds back on IOException.
            onUnauthorizedError = {
                storage.setCurrentUser(null)
            }
            // A network error waits for the retry its snackbar offers
            onErrorDoLast = {
                if (it !is IOException) navigateToMainPage()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        Pushe.initialize(this, true)
        // The version check is the first step at every launch; user loading only follows from its
        // result.
        getAppVersion()
    }

    internal fun getAppVersion() {
        // version code, flavor, version name and package of this build
        val worker = ObservableWorker.create(inetClient.checkForceUpdate(9,
                "googlePlay", "1.0.8.gp", "ir.belvivia.inet"))
        startWorker(worker, getAppVersionWorkerId)
        worker.subscribe(ObservableWorker.createCallback {
            onNext = {
                if (9 < it.stableVersionCode) {
                    showForceUpdate(it.downloadLink.orEmpty(), it.forceUpdate)
                } else {
                    startGettingUser()
                }
            }
            onComplete = {
                stopWorker(getAppVersionWorkerId)
            }
            onErrorDoFirst = {
                (it as java.lang.Throwable).printStackTrace()
                stopWorker(getAppVersionWorkerId)
            }
            onIOError = {
                showSnackedMessageWithRetry(getString(R.string.txt_message_check_network)) {
                    getAppVersion()
                }
            }
            // Unknown errors also offer only a retry, so the launch never goes on without a
            // version answer.
            onOtherErrors = {
                showSnackedMessageWithRetry(getString(R.string.message_error_unknown)) {
                    getAppVersion()
                }
            }
        })
    }

    internal fun downloadApkFile() {
        // Without permission it only asks. onRequestPermissionsResult calls this again once
        // permission is granted, so the task is created exactly when access exists.
        if (hasStorageAccessPermission(this)) {
            apkDownloadId = DownloadManager.newDownloadTask(apkDownloadLink, apkStorePath)
            // The listener is subscribed after the task is created, and apkDownloadId then
            // identifies the task to pause.
            DownloadManager.subscribe(apkDownloadListener)
        } else {
            requestStorageAccessPermission(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // storage permission requested before downloading the apk
            4 -> {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and re-enables the update button for another try.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    downloadApkFile()
                else {
                    updateDialog?.apply {
                        getActionButton(DialogAction.POSITIVE).isEnabled = true
                    }
                }
            }
        }
        // Other request codes pass through untouched, and super still receives every result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
