package ir.belvivia.inet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import ir.belvivia.inet.screens.login.WebViewLoginActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the account screens' tests share: starting screens, the login page, reading lists. */
abstract class AccountTestCase : AppTestCase() {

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
        val redirect = if (username == null) page.getQueryParameter("redirect_uri") + "?error=access_denied" else {
            val url = address + "uaa/oauth/authorize?" + page.encodedQuery + "&username=$username"
            OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute().header("Location")
        }
        shadowOf(webView).webViewClient.onPageFinished(webView, redirect)
        idle()
    }

    /** The items shown by the list under [id] in [root]. */
    fun items(root: View, id: Int): List<Any?> =
            (root.findViewById<View>(id).findViewById<RecyclerView>(com.github.landetra.mushtudroid.R.id.listView).adapter as BaseAdapter<*, *>).dataCollection

    /** Clicks the row at [position] of the list under [id] in [root]. */
    fun clickItem(root: View, id: Int, position: Int) {
        root.findViewById<View>(id).findViewById<RecyclerView>(com.github.landetra.mushtudroid.R.id.listView)
                .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
