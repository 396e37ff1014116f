/*
 * Shows the terms page in a WebView with JavaScript enabled.
 */
package ir.belvivia.inet.screens.monetization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseFragment

class MonetizationTermsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monetization_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // JavaScript is switched on before the page loads, so scripts on the first page run.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView and does not hand it to
        // another app.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.webView).loadUrl("http://www.videoportal.example/pages/rules")
    }
}
