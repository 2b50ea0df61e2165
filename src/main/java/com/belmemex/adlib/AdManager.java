/*
 * Singleton that gates and dispatches ads for two placements, main and splash, each backed by a
 * PlacementAdProvider. init creates the providers. initAdData stores the VIP, splash and
 * click-limit settings and feeds sorted sources to the providers. The attach calls give a provider
 * a context and container to load into. Ad clicks arrive as EventBus events, and their timestamps
 * are kept as a JSON list in shared preferences, trimmed to the last 24 hours. The show calls
 * refuse when over the click limit, and otherwise fall back to the other placement's loaded
 * full-screen unit.
 */
package com.belmemex.adlib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordevio.core.FobApp;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.util.TimeUtils;
import com.tordevio.core.util.ToastUtils;
import com.tordevio.core.log.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdManager {

    /**
     * Also the default splash interval: 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static final long CHECK_INTERVAL_MS = 5 * 60 * 1000;
    //最长24小时不会超过
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    /**
     * Created by init and null until then, so attach and show calls made before init do nothing or
     * return false.
     */
    PlacementAdProvider mainAd;
    PlacementAdProvider splashAd;
    /**
     * Cleared by disableAds; together with isVip it decides canShowAds.
     */
    boolean enabled = true;
    private static final String SPLASH_SHOW_TIME_KEY = "SPLASH_AD_SHOW_TIME";
    private long splashIntervalMs = CHECK_INTERVAL_MS;
    private static volatile AdManager instance;
    private boolean clickLimitEnabled = true;
    /**
     * Zero until initAdData runs, so until then a single click in the last day already counts as
     * over the limit.
     */
    private int maxClicks;
    private boolean isVip;
    private boolean splashEnabled;

    private AdManager() {
        // Registration lets onClickAd receive AdClickEvent posts for the whole life of the
        // singleton.
        EventBus.getDefault().register(this);
    }

    public static AdManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private List<Long> getClickTimes() {
        String clickTimeJson = SharedPrefsUtil.getValue("ad_click_times", "");
        List<Long> times = null;
        // Yields null when nothing is stored or parsing gives null; callers treat null as no
        // clicks.
        if (!TextUtils.isEmpty(clickTimeJson)) {
            times = JsonUtils.fromJsonType(clickTimeJson, new TypeToken<List<Long>>() {
            }.getType());
            if (times != null) {
                Iterator<Long> iterator = times.iterator();
                while (iterator.hasNext()) {
                    long click = iterator.next();
                    // Pruning happens in memory only; the stored list is rewritten trimmed at the
                    // next click. Example: a click 25 hours old exceeds ONE_DAY_MS and is dropped.
                    if (TimeUtils.now() - click > ONE_DAY_MS) {
                        iterator.remove();
                    }
                }
            }
        }
        return times;
    }

    private void applyAdConfig(AdsInfo ad) {
        List<AdsInfo.AdListBean> adList = ad.getAd_list();
        for (AdsInfo.AdListBean adListBean : adList) {
            if ("main".equalsIgnoreCase(adListBean.getAd_place())) {
                List<AdsInfo.AdListBean.AdSourceBean> sourceBeans = adListBean.getAd_source();
                if (CollectionUtils.isNotEmpty(sourceBeans)) {
                    // Sorting uses AdSourceBean's own ordering, which becomes the provider's
                    // waterfall order. An empty or null list leaves the provider's earlier sources
                    // in place, and places other than main and splash are ignored.
                    Collections.sort(sourceBeans);
                    // setSources also triggers checkAndLoad, so loading can start here.
                    mainAd.setSources(sourceBeans);
                }
            } else if ("splash".equalsIgnoreCase(adListBean.getAd_place())) {
                List<AdsInfo.AdListBean.AdSourceBean> sourceBeans = adListBean.getAd_source();
                if (CollectionUtils.isNotEmpty(sourceBeans)) {
                    Collections.sort(sourceBeans);
                    splashAd.setSources(sourceBeans);
                }
            }
        }
    }

    public void releaseSplash() {
        if (splashAd != null) {
            // Full-screen units survive unregisterAds, so a later fallback can still show them.
            splashAd.unregisterAds();
        }
    }

    public boolean canShowAds() {
        return !isVip && enabled;
    }

    public void enableAds() {
        this.enabled = true;
    }

    /**
     * Must run before initAdData with a non-VIP config, since applyAdConfig calls setSources on
     * both providers.
     */
    public void init(String adMobBannerUnit, String adMobVideoUnit) {
        AdmobHelper.initialize(FobApp.getAppContext(), adMobBannerUnit, adMobVideoUnit);
        mainAd = new PlacementAdProvider("main");
        splashAd = new PlacementAdProvider("splash");
    }

    public void initAdData(boolean isVip, AdsInfo adInfo, boolean splashEnabled, int maxClicks) {
        this.splashEnabled = splashEnabled;
        this.isVip = isVip;
        this.maxClicks = maxClicks;
        LogUtils.i("FobAd", "initAdData isVip => " + isVip);
        // VIP users never get sources, so nothing loads for them.
        if (!isVip && adInfo != null) {
            applyAdConfig(adInfo);
        }
    }

    public boolean canShowOnActivity(Activity activity) {
        return AdmobHelper.isAdActivity(activity);
    }

    public boolean isAdActivityShowing() {
        return AdmobHelper.isAdActivityShowing();
    }

    public boolean isMainNativeReady() {
        return mainAd != null && mainAd.isAdmobNativeLoaded();
    }

    public boolean isOverClickLimit() {
        List<Long> clickTimeList = getClickTimes();
        // Parsed as (clicks present and count > maxClicks) or limit disabled. Example: maxClicks 3
        // with 4 clicks in the last day gives true; with clickLimitEnabled false the result is
        // true regardless.
        return CollectionUtils.isNotEmpty(clickTimeList) && clickTimeList.size() > maxClicks || !clickLimitEnabled;
    }

    public boolean isSplashIntervalPassed() {
        long splashShowTime = SharedPrefsUtil.getValue(SPLASH_SHOW_TIME_KEY, 0L);
        // Also true whenever splash is disabled. A splash that was never shown reads the default
        // 0, so the elapsed time is huge and the check passes.
        return TimeUtils.now() - splashShowTime > splashIntervalMs || !canShowSplash();
    }

    public boolean canShowSplash() {
        return splashEnabled;
    }

    /**
     * Runs on the main thread. Example with maxClicks 2: the third click within a day makes the
     * size 3 and closes the event's ad controller, and that click is still stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAd(AdEvents.AdClickEvent adEvent) {
        List<Long> clickTimeList = getClickTimes();
        if (clickTimeList == null) {
            clickTimeList = new ArrayList<>();
        }
        clickTimeList.add(TimeUtils.now());
        if (clickTimeList.size() > maxClicks) {
            LogUtils.w("click over max times");
            if (adEvent.adController != null) {
                adEvent.adController.close();
            }
        }
        // The click-count toast appears only when splash is disabled.
        if (!canShowSplash()) {
            ToastUtils.showAppText("点击广告次数 " + clickTimeList.size());
        }
        SharedPrefsUtil.put("ad_click_times", JsonUtils.toJsonString(clickTimeList));
    }

    public void reportEvent(String eventId, String value) {

    }

    public void attachMain(Context context, FrameLayout container) {
        if (null == mainAd) {
            LogUtils.i("FobAd", "main ad is null");
            return;
        }
        // Storing the context lets the provider build non-interstitial units and start loading.
        mainAd.attachContainer(context, container);
    }

    public void attachSplash(Context context, FrameLayout container) {
        if (splashAd != null) {
            splashAd.attachContainer(context, container);
        }
    }

    public void attachSplashWithText(Context context, FrameLayout container, TextView textView) {
        if (splashAd != null) {
            splashAd.attachContainerWithText(context, container, textView);
        }
    }

    public void setSplashInterval(long second) {
        // Takes seconds, so 60 becomes 60000 ms.
        splashIntervalMs = second * 1000;
    }

    public void setLogEnabled(boolean enabled) {
        // Passes the flag straight to AdmobHelper.setMuted.
        AdmobHelper.setMuted(enabled);
    }

    public void disableAds() {
        this.enabled = false;
    }

    /**
     * 是否可以展示广告，为false时视为超出点击次数
     */
    public void setClickLimitEnabled(boolean enabled) {
        clickLimitEnabled = enabled;
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
    }

    public boolean showMain() {
        if (isOverClickLimit()) {
            LogUtils.w("showMain but overClickTimes!!!");
            return false;
        }
        if (mainAd != null) {
            boolean showed = mainAd.showAd();
            if (!showed) {
                // Falls back to a full-screen unit already loaded on the splash placement.
                if (splashAd != null && splashAd.isAdmobFullScreenLoaded()) {
                    showed = splashAd.showAd();
                }
                // The reload after 500 ms on the main thread runs whenever the main placement
                // itself failed, even if the fallback showed.
                MainThreadExecutor.postDelayed(() -> mainAd.loadNext(), 500);
            }
            return showed;
        }
        return false;
    }

    public boolean showSplash() {
        if (isOverClickLimit()) {
            LogUtils.w("showSplash but overClickTimes!!!");
            return false;
        }
        if (splashAd != null) {
            boolean showed = splashAd.showAd();
            if (showed) {
                // Only a splash shown by its own placement restarts the interval; a main fallback
                // records no time.
                SharedPrefsUtil.put(SPLASH_SHOW_TIME_KEY, TimeUtils.now());
            } else {
                if (mainAd != null && mainAd.isAdmobFullScreenLoaded()) {
                    showed = mainAd.showAd();
                }
            }
            return showed;
        } else {
            LogUtils.w("showSplash but mSplash is null");
            return false;
        }
    }

    /** The review prompt is an ad when ads may show and a full-screen unit is ready. */
    public boolean shouldShowReviewAd() {
        return canShowAds() && !isOverClickLimit() && mainAd != null && mainAd.isAdmobFullScreenLoaded();
    }

    public boolean showReviewAd() {
        // Same path as showMain, so the click limit and the splash fallback apply.
        return showMain();
    }

    public void releaseMain() {
        if (mainAd != null) {
            mainAd.unregisterAds();
        }
    }
}
