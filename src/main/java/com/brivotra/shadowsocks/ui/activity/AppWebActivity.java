/*
 * Activity that shows one web page inside the app, started through start with the url as an extra.
 * Back steps through the page's history before it closes the screen.
 */
package com.brivotra.shadowsocks.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivotra.shadowsocks.R;

/**
 * In-app web page: shows the url it was started with, following links inside the page.
 */
public class AppWebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, AppWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first goes back within the page history, and only closes the screen when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
