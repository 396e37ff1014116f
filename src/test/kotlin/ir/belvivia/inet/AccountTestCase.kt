package ir.belvivia.inet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.screens.login.WebViewLoginActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the account screens' tests share: starting screens, the login page, reading lists. */
abstract class AccountTestCase : AppTestCase() {

    /**
     * Idling after setup delivers what the screen started while it was being created.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * The user answers the login page loaded in the web view: the stand-in's sign-in page is asked
     * with the same query (the user named, or a refusal), and the page it redirects to is handed to
     * the activity's WebViewClient, as the web view would when it finishes loading it.
     */
    fun answerLoginPage(login: WebViewLoginActivity, username: String?) {
        val webView = login.findViewById<WebView>(R.id.webView)
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // A refusal is built locally as the page's redirect with an error, and the server is never
        // asked.
        val redirect = if (username == null) page.getQueryParameter("redirect_uri") + "?error=access_denied" else {
            // The encoded query is reused as is, so the client and redirect parameters match what
            // the activity sent.
            val url = address + "uaa/oauth/authorize?" + page.encodedQuery + "&username=$username"
            // Without following redirects, the Location header is the page the web view would
            // finish on.
            OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute().header("Location")
        }
        // Robolectric's web view loads nothing, so the client is told of the finished page
        // directly.
        shadowOf(webView).webViewClient.onPageFinished(webView, redirect)
        idle()
    }

    /** The signed-in user's own client, to set up what a test needs on the server. */
    fun client(): InetClient = InetClient.Factory.create(address, "inet",
            TokenManager(AuthenticationClient.Factory.create(address), SecuredStorage(RuntimeEnvironment.getApplication())))

    /** The list under [id] in [root] (a list of its own, or one a ListFragment shows there). */
    fun list(root: View, id: Int): RecyclerView = root.findViewById<View>(id).let {
        // A ListFragment's list is found inside the container by the library's recyclerView id.
        it as? RecyclerView ?: it.findViewById(com.github.landetra.mushtudroid.R.id.recyclerView)
    }

    fun items(root: View, id: Int): List<Any?> = (list(root, id).adapter as BaseAdapter<*, *>).dataCollection

    fun clickItem(root: View, id: Int, position: Int) {
        // A holder exists only for laid-out positions, so an unshown position fails on the !!.
        list(root, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
