/*
 * Chooses a base URL from the product list, skipping ones marked failed, or returns the test URL
 * in test mode. Callers report failures through onUrlFailed. Every third report since the last
 * reset marks the current URL failed, notifies the listener and restarts the count, so the next
 * getUrl moves on in list order. init must run first, since it loads both URL sets from resources.
 */
package com.tordevio.core.url;

import android.content.Context;
import android.text.TextUtils;

import com.tordevio.core.R;
import com.tordevio.core.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlSelector {
    private static volatile UrlSelector instance;

    public static final String IP_LOOKUP_URL = "http://ip-api.com/json";
    private UrlFailoverListener listener;
    private int failCount;
    private String testUrl;
    private String[] urls;
    private String currentUrl;
    private boolean testMode;
    /**
     * Keys are failed URLs, and each value is the URL passed to onUrlFailed when its key was
     * marked.
     */
    private Map<String, String> failedUrls = new ConcurrentHashMap<>();


    private UrlSelector() {
    }

    public static UrlSelector getInstance() {
        if (instance == null) {
            synchronized (UrlSelector.class) {
                if (instance == null) {
                    instance = new UrlSelector();
                }
            }
        }
        return instance;
    }

    private String pickUrl() {
        String url = "";
        for (String string : urls) {
            if (!failedUrls.containsKey(string)) {
                url = string;
                break;
            }
        }

        // All urls failed: start over from the first one
        if (TextUtils.isEmpty(url)) {
            failedUrls.clear();
            url = urls[0];
        }

        currentUrl = url;
        return url;
    }

    public void onUrlFailed(String url) {
        // test 模式不替换备用地址
        if (testMode) {
            return;
        }

        failCount++;

        // With failCount at 0, the first two reports only count up. The third makes it 3, marks
        // currentUrl and resets the count to 0.
        if (failCount > 2) {
            LogUtils.i("currentUrl fail over 3 times url = " + currentUrl);
            failedUrls.put(currentUrl, url);

            if (listener != null) {
                listener.onFailover();
            }
            resetFailCount();
        }
    }

    public String getUrl() {
        // test 模式不替换备用地址
        if (testMode) {
            return testUrl;
        }

        return pickUrl();
    }

    public void init(Context context, boolean test) {
        testUrl = context.getResources().getStringArray(R.array.test_url)[0];
        urls = context.getResources().getStringArray(R.array.product_url);

        // testMode still holds its earlier value here, false on first init, so this picks a
        // product URL before the new mode is applied.
        currentUrl = getUrl();
        testMode = test;
    }

    public void resetFailCount() {
        failCount = 0;
    }

    public void setListener(UrlFailoverListener listener) {
        this.listener = listener;
    }
}
