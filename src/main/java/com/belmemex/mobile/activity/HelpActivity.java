/*
 * The layout is set only after the cache check passes, so the early return finishes a screen that
 * never got content or a title bar.
 */
package com.belmemex.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;

/**
 * Help centre (route "flutter://help"): shows the help document whose address the cached app
 * info carries; without one it says so and closes.
 */
public class HelpActivity extends BaseForNormalActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RspAppInfo appInfo = RspBase.getCache(RspAppInfo.class);
        if (appInfo == null || TextUtils.isEmpty(appInfo.help_url)) {
            ToastUtils.showText(this, getString(R.string.help_empty));
            finish();
            return;
        }
        setContentView(R.layout.activity_help);
        ForgetActivity.initTitleBar(this);
        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient makes link taps load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(appInfo.help_url);
    }
}
