/*
 * Shows a WebView verification page inside a dialog and passes the result to a listener. onCreate
 * inflates the layout and then calls initView, which wires the views, enables JavaScript,
 * registers a bridge object and loads the URL from the verify config held by AppConfigManager.
 * When the page calls getSlideData on the bridge, the key is wrapped in a VertifyModel. One second
 * later, on the main thread, that model goes to the listener and the dialog closes.
 */
package com.belmemex.mobile.widget.user.verify;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.tordevio.core.util.PriceFormatter;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.belmemex.mobile.R;
import com.belmemex.mobile.entity.VertifyModel;
import com.brivotra.shadowsocks.account.AppConfigManager;

public class VerifyDialog extends Dialog {

    private Button cancelButton;
    private View loadingView;
    private VerifyListener listener;
    private WebView webView;

    /**
     * The listener is called without a null check once the page reports a result, so it must not
     * be null.
     */
    public VerifyDialog(@NonNull Context context, VerifyListener listener) {
        super(context, R.style.privacy_dialog_style);
        this.listener = listener;
    }


    /**
     * Needs the content view already set, because these lookups return null before setContentView;
     * onCreate keeps that order.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.VISIBLE);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        webView = (WebView) findViewById(R.id.webview);


        // Cancelling only dismisses the dialog, and the listener is not told.
        cancelButton.setOnClickListener(v -> dismiss());


        //设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true);  //将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true);  // 缩放至屏幕的大小

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true); //支持js

        // Page scripts reach the bridge through the global name vertifyInterface, so renaming it
        // breaks the page's calls.
        webView.addJavascriptInterface(new VerifyJsBridge(), "vertifyInterface");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView instead of handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        // Without config data or a non-empty URL nothing is loaded, and the loading view is never
        // hidden.
        if (AppConfigManager.getInstance().getVerifyConfig() != null && AppConfigManager.getInstance().getVerifyConfig().data != null) {
            if (!PriceFormatter.isEmpty(AppConfigManager.getInstance().getVerifyConfig().data.verify_url)) {

                // The cancel button is made visible for every captcha type except "yunpian"; for
                // that type it keeps the visibility set in the layout.
                if (!"yunpian".equals(AppConfigManager.getInstance().getVerifyConfig().data.captcha_type)) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                webView.loadUrl(AppConfigManager.getInstance().getVerifyConfig().data.verify_url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vertify);
        initView();
    }

    public class VerifyJsBridge {
        /**
         * WebView runs JavascriptInterface methods on a background thread, so delivery to the
         * listener and the dismiss are posted to the main thread, here after 1 * 1000 = 1000 ms.
         */
        @JavascriptInterface
        public void getSlideData(String key) {
            VertifyModel model = new VertifyModel();
            model.setCaptcha(key);
            MainThreadExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onVerified(model);
                    dismiss();
                }
            }, 1 * 1000);
        }
    }

    public interface VerifyListener {
        void onVerified(VertifyModel vertifyModel);
    }
}
