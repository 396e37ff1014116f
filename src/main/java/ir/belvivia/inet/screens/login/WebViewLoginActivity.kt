/*
 * Signs a user in through an OAuth authorization-code page shown in a WebView. onCreate wipes
 * cache, history and cookies and then loads the authorize URL. The inner client watches finished
 * pages for a code parameter and passes it to onAccessGranted. That method exchanges the code for
 * tokens, fetches or creates the current user, and runs the chain as a tracked worker. On
 * completion it broadcasts the login, sets RESULT_OK and finishes, and connection failures on the
 * authorize page offer a retry that reloads the WebView.
 */
package ir.belvivia.inet.screens.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import io.belvivia.authentication.TokenManager
import io.belvivia.inet.model.User
import io.reactivex.Observable
import io.reactivex.functions.Function
import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.screens.base.BaseActivity
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Named

class WebViewLoginActivity : BaseActivity() {
    @Inject
    @field:Named("inet")
    lateinit var tokenManager: TokenManager
    /**
     * The same id is used to start and stop the login worker.
     */
    val authenticationWorkerId = WorkersContainer.uniqueId
    private val authorizeUrl = "https://login.example/uaa/oauth/authorize?response_type=code&client_id=android&redirect_uri=https://api.example/app-login-code"

    /**
     * A redirect such as "...app-login-code?code=abc" yields authCode "abc", while an
     * access_denied redirect is only logged and the page stays open.
     */
    inner class InetLoginClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (url != null && url.contains("?code=")) {
                val uri = Uri.parse(url)
                val authCode = uri.getQueryParameter("code")
                onAccessGranted(authCode)
            } else if (url != null && url.contains("error=access_denied")) {
                Log.d(this.javaClass.simpleName, "access denied.")
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only connect, timeout and host-lookup failures of the authorize request itself show
            // the retry message, so failing sub-resources on the page are ignored.
            if (request?.url.toString() == authorizeUrl && (error?.errorCode == ERROR_CONNECT || error?.errorCode == ERROR_TIMEOUT || error?.errorCode == ERROR_HOST_LOOKUP)) {
                val message = getString(R.string.txt_message_check_network)
                val retryLabel = getString(R.string.btn_retry)
                showCafebarSnackedMessage(message, retryLabel) {
                    findViewById<WebView>(R.id.webView).reload()
                }
            }
        }
    }

    private fun onAccessGranted(authCode: String) {
        Log.d(this.javaClass.simpleName, "access granted.")
        // This must be the same redirect URI as in authorizeUrl, because OAuth checks that it
        // matches the one used when the code was issued.
        val tokenObservable = tokenManager.loginWithCode(authCode, "https://api.example/app-login-code")
        // A missing user (404) is created on the server instead of failing the login
        val userObservable = inetClient.currentUser()
                .onErrorResumeNext(Function { error: Throwable ->
                    when {
                        error is HttpException && error.code() == 404 -> inetClient.createUser(User())
                        else -> Observable.error(error)
                    }
                })
        // flatMap starts the user request only after the token observable emits, and does so once
        // for each emitted item.
        val worker = ObservableWorker.create(tokenObservable.flatMap { userObservable })
        startWorker(worker, authenticationWorkerId)
        worker.subscribe(ObservableWorker.createCallback {
            setOnNext {
                // Each emitted user, fetched or newly created, becomes the stored current user.
                storage.setCurrentUser(it)
            }
            setOnComplete {
                // The worker is stopped before the activity finishes.
                stopWorker(authenticationWorkerId)
                onSuccessfullLogin()
            }
            // On failure only the worker is stopped, so the activity stays open on the login page.
            onErrorDoFirst = {
                stopWorker(authenticationWorkerId)
            }
        })
    }

    private fun onSuccessfullLogin() {
        logEvent("login")
        Log.d(this.javaClass.simpleName, "Sending logined broadcast.")
        // Other components can listen for this action to react to the new login.
        sendBroadcast(Intent("ir.belvivia.inet.LOGEDIN"))
        // RESULT_OK tells the caller the login succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InetApplication.graph.inject(this)
        setContentView(R.layout.activity_web_view_login)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = InetLoginClient()
        // Clearing cache, history and cookies makes the page start without an earlier session, so
        // the login form is shown again.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearHistory()
        // API 22 and later remove cookies with removeAllCookies and flush, while older versions
        // persist the removal through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(application)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
        // The URL is loaded only after the client is attached, so the code redirect is caught.
        findViewById<WebView>(R.id.webView).loadUrl(authorizeUrl)
    }


}
