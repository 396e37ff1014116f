/*
 * Makes a WebView the whole content, with JavaScript on and a plain WebViewClient so pages load
 * inside it, then takes the title and URL from the intent extras.
 */
package co.ronash.pushe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ronash.pushe.Constants;

/**
 * Shows the page a web-view action names, under its title.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra(Constants.get(""));
        // A null or empty title keeps the activity's default title, and a null or empty URL leaves
        // the view blank.
        if (title != null && !title.isEmpty())
            setTitle(title);
        String url = getIntent().getStringExtra(Constants.get(""));
        if (url != null && !url.isEmpty())
            webView.loadUrl(url);
    }
}
