/*
 * Base activity that injects InetClient and Storage, wraps its context for Calligraphy fonts and
 * forwards login and logout broadcasts to subclasses implementing LoginObserver. Workers started
 * through it are tracked by id and stopped together when the activity is destroyed. Snackbar
 * helpers show messages over the content view with a retry, custom or sign-in action.
 */
package ir.belvivia.inet.screens.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.github.landetra.mushtudroid.workers.Worker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.belvivia.inet.client.InetClient

import ir.belvivia.inet.R
import ir.belvivia.inet.Settings
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.login.LoginObserver
import ir.belvivia.inet.screens.login.WebViewLoginActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

import javax.inject.Inject
import javax.inject.Named

open class BaseActivity : AppCompatActivity() {

    @Inject
    @field:Named("inet")
    lateinit var inetClient: InetClient

    @Inject
    lateinit var storage: Storage

    /**
     * Simple name of the runtime class, so each subclass logs under its own name.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Ids of workers this activity started; onDestroy stops whichever are still listed.
     */
    private val activityWorkerIds = mutableSetOf<Int>()

    /**
     * The cast succeeds only in subclasses implementing LoginObserver; other actions are ignored.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val observer = this@BaseActivity as? LoginObserver
            when (intent?.action) {
                "ir.belvivia.inet.LOGEDIN" -> observer?.onUserLogin()
                "ir.belvivia.inet.LOGEDOUT" -> observer?.onUserLogout()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected first, so fragments restored by super.onCreate already find the fields set
        InetApplication.graph.inject(this)
        super.onCreate(savedInstanceState)
        // Registration here and the unregister in onDestroy test the same interface, so they stay
        // paired.
        if (this is LoginObserver) {
            registerReceiver(loginReceiver, IntentFilter("ir.belvivia.inet.LOGEDIN").apply { addAction("ir.belvivia.inet.LOGEDOUT") })
        }
    }

    override fun onDestroy() {
        if (this is LoginObserver) {
            unregisterReceiver(loginReceiver)
        }
        // Passes only this activity's ids, leaving workers started elsewhere running.
        WorkersContainer.stop(activityWorkerIds)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves exactly like Back; returning true tells the system it was handled.
        onBackPressed()
        return true
    }

    /**
     * Snackbars anchor to the activity's content root, android.R.id.content.
     */
    private val contentView: View
        get() = findViewById<View>(android.R.id.content)!!

    fun startWorker(worker: Worker, id: Int) {
        WorkersContainer.addAndStart(worker, id)
        // Recorded so onDestroy can stop it; reusing an id keeps a single entry in the set.
        activityWorkerIds.add(id)
    }

    fun stopWorker(id: Int) {
        WorkersContainer.stop(id)
        activityWorkerIds.remove(id)
    }

    /**
     * INDEFINITE keeps the message shown until it is dismissed or retry is tapped.
     */
    fun showSnackedMessageWithRetry(message: String, retry: () -> Unit) {
        Snackbar.make(contentView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.btn_retry) { retry() }
                .show()
    }

    fun showCafebarSnackedMessage(message: String, actionText: String? = null, action: (() -> Unit)? = null) {
        val snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_LONG)
        // The action is added only when both text and handler are given; either one alone is
        // ignored.
        if (actionText != null && action != null) {
            snackbar.setAction(actionText) { action() }
        }
        snackbar.show()
    }

    /**
     * Offers a sign-in action that opens WebViewLoginActivity from this activity.
     */
    fun showLoginSnackedMessage(message: String) {
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.txt_btn_login) { startActivity(Intent(this, WebViewLoginActivity::class.java)) }
                .show()
    }

    fun logEvent(name: String) {
        // No analytics SDK is linked, so the event only goes to the log
        if (Settings.google.analytics.enabled) {
            // Written at info level only when the analytics setting is on; otherwise the call does
            // nothing.
            Log.i(TAG, "event: $name")
        }
    }
}
