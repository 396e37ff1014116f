/*
 * Shows the terms screen by setting the toolbar as action bar, setting the title, and loading a
 * remote page into a WebView with JavaScript enabled.
 */
package ir.belvivia.inet.screens.terms

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

class TermsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        title = getString(R.string.title_activity_terms)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl("http://www.portal.example/pages/rules")
    }
}
