/*
 * Waterfall loader for one ad placement: the sources, in the order given, become AdUnit instances,
 * and only one idle unit at a time is started loading. The ads list holds the current order, while
 * adsByUnit caches units by unit id so a rebuild reuses them until unregisterAds drops them.
 * setSources and attachContainer each trigger checkAndLoad. Loading starts once sources exist and,
 * for anything but AdMob interstitials, a context is attached. Showing picks the first loaded unit
 * in list order and cancels its pending timeout on the main-thread handler.
 */
package com.belmemex.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAdManager {
    private Context context;
    /**
     * Main-looper handler; units are posted to it as Runnables for timeouts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<AdUnit> ads = new ArrayList<>();
    /**
     * Keyed by unit id; it survives ads.clear() in checkAndLoad.
     */
    private Map<String, AdUnit> adsByUnit = new ConcurrentHashMap<>();
    private List<AdsInfo.AdListBean.AdSourceBean> sources;
    private TextView textView;

    public boolean showAd() {
        LogUtils.i("FobAd", "call show Ad");
        if (!CollectionUtils.isNotEmpty(ads)) {
            return false;
        }
        AdUnit readyAd = getReadyAd();
        LogUtils.i("FobAd", "hasLoadAd is = " + readyAd);
        if (readyAd != null) {
            // Cancels the timeout set by startTimeoutCheck before the unit is shown.
            handler.removeCallbacks(readyAd);
            return readyAd.show();
        } else {
            return false;
        }
    }

    public void checkAndLoad() {
        if (CollectionUtils.isEmpty(sources)) {
            LogUtils.w("check ad init context = " + context + " | source = " + sources);
            return;
        }
        if (requiresContext() && context == null) {
            return;
        }
        // An already loaded unit blocks a rebuild, so a later setSources or attach does not
        // discard a ready ad.
        if (CollectionUtils.isNotEmpty(ads)) {
            if (getReadyAd() != null) {
                LogUtils.i("FobAd", "check load but has " + getPlaceTag() + "loadAd and return");
                return;
            }
        }
        ads.clear();
        int size = sources.size();
        for (int i = 0; i < size; i++) {
            AdsInfo.AdListBean.AdSourceBean adSourceBean = sources.get(i);
            // Without a context only AdMob interstitials are built. Example: sources [native,
            // interstitial] with no context leave ads as [interstitial].
            if (context == null && !isAdmobInterstitial(adSourceBean)) {
                LogUtils.i("FobAd", "非插屏广告需要context");
                continue;
            }
            AdUnit adUnit = adsByUnit.get(adSourceBean.getUnit_id());
            if (adUnit == null) {
                // A null from createAd skips that source.
                adUnit = createAd(context, adSourceBean);
                if (adUnit == null) {
                    continue;
                } else {
                    // GDT open and custom sources also get the TextView set by
                    // attachContainerWithText.
                    if (adSourceBean.isGdtOpenAd() || adSourceBean.isCustomAd()) {
                        //开屏 or 自定义
                        adUnit.loadWithView(adSourceBean, container, textView);
                    } else {
                        adUnit.load(adSourceBean, container);
                    }
                    adsByUnit.put(adSourceBean.getUnit_id(), adUnit);
                }
            }
            // Cached units are added again without being bound again.
            ads.add(adUnit);
        }
        // Starts only the first idle unit; later ones wait for further loadNext calls.
        loadNext();
        LogUtils.i("FobAd", "checkLoad load is " + getPlaceTag());
    }

    private String getPlaceTag() {
        return this instanceof PlacementAdProvider ? "splashAd" : "mainAD";
    }

    /**
     * The default of false lets interstitial-only loading run before any context is attached.
     */
    protected boolean requiresContext() {
        return false;
    }

    public AdUnit getReadyAd() {
        for (AdUnit ad : ads) {
            // List order is source order, so earlier sources win when several are loaded.
            if (ad.isLoaded()) {
                return ad;
            }
        }
        return null;
    }

    public boolean hasSources() {
        return CollectionUtils.isNotEmpty(sources);
    }

    private ViewGroup container;

    protected abstract AdUnit createAd(Context context, AdsInfo.AdListBean.AdSourceBean adSourceBean);

    private void clearBadAds() {
        LogUtils.i("FobAd", "clearBadAds ");
        for (AdUnit ad : ads) {
            ad.markBad(false);
        }
    }

    public boolean isAdmobInterstitial(AdsInfo.AdListBean.AdSourceBean ad) {
        return "admob".equalsIgnoreCase(ad.getType()) && "interstitial".equalsIgnoreCase(ad.getAd_type());
    }

    public boolean isAdmobFullScreenLoaded() {
        if (CollectionUtils.isNotEmpty(ads)) {
            AdUnit readyAd = getReadyAd();
            // Only the first loaded unit is checked, so a later loaded full-screen unit goes
            // unseen if the first one is not full-screen.
            if (readyAd != null && readyAd.getSource().isAdmobFullScreen()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdmobNativeLoaded() {
        if (CollectionUtils.isNotEmpty(ads)) {
            AdUnit readyAd = getReadyAd();
            if (readyAd != null && readyAd.getSource().isAdmobNative()) {
                return true;
            }
        }
        return false;
    }

    public boolean loadNext() {
        if (CollectionUtils.isNotEmpty(ads)) {
            boolean hasNextAd = false;
            for (AdUnit ad : ads) {
                // Example: [A loading, B idle, C idle] starts B only and returns true.
                if (!ad.isLoading() && !ad.isLoaded()) {
                    ad.startLoad();
                    hasNextAd = true;
                    break;
                }
            }
            // When every unit is loading or loaded, each is marked bad without a reload.
            if (!hasNextAd) {
                LogUtils.i("FobAd", "loadAd but no ad loads");
                clearBadAds();
            }
            return hasNextAd;
        }
        return false;
    }

    protected abstract String getPlace();

    public void attachContainer(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        checkAndLoad();
    }

    public void attachContainerWithText(Context context, FrameLayout container, TextView textView) {
        this.textView = textView;
        attachContainer(context, container);

    }

    public void setSources(List<AdsInfo.AdListBean.AdSourceBean> sources) {
        this.sources = sources;
        checkAndLoad();
    }

    public void startTimeoutCheck(String adUnit) {
        LogUtils.i("FobAd", "startTimeoutCheck adSource => " + adUnit + " | place = " + getPlace());
        AdUnit adUnitInstance = adsByUnit.get(adUnit);
        if (adUnitInstance == null) {
            return;
        }
        handler.removeCallbacks(adUnitInstance);
        // Replaces any pending timeout for this unit; its run() fires on the main thread after
        // 4000 ms unless showAd removes it first. Unit ids that are not cached are ignored.
        handler.postDelayed(adUnitInstance, 4000);
    }

    /**
     * 有插屏广告展示的话，不销毁
     */
    public void unregisterAds() {
        if (CollectionUtils.isNotEmpty(ads)) {
            Iterator<AdUnit> iterator = ads.iterator();
            while (iterator.hasNext()) {
                AdUnit adUnit = iterator.next();
                // Full-screen units stay in both ads and the cache. The rest are destroyed and
                // dropped from both, so the next checkAndLoad creates them anew.
                if (adUnit.getSource().isAdmobFullScreen()) {
                    continue;
                }
                LogUtils.i("FobAd", "unRegister ad is = > splash = " + adUnit.isSplash() + " | source = > " + adUnit.getSource());
                adUnit.destroy();
                iterator.remove();
                adsByUnit.remove(adUnit.getSource().getUnit_id());
            }
        }
    }
}
