/*
 * Loads and shows one AdMob app-open ad for the splash placement, tied to the Activity given at
 * construction. load only records the source; startLoad requests an ad when no usable one is held
 * and none is in flight, and AppOpenLoadCallback stores it along with its load time. show displays
 * it only while it is under four hours old and the activity is alive, and otherwise starts a fresh
 * load. Dismissal clears the ad and reloads, and loading, loaded, failed, shown and closed are
 * posted to the default EventBus.
 */
package com.belmemex.adlib;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordevio.core.FobApp;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

class AppOpenAdHandler extends BaseAd {
    private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Requested instead of the source's unit id when canShowSplash is false.
     */
    private static final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private AppOpenAd appOpenAd;
    /**
     * Wall-clock milliseconds of the last successful load, read by the four-hour freshness check.
     */
    private long loadTime = 0;
    private Activity activity;
    private BaseAdManager listener;
    private boolean failed;
    /**
     * Set when the ad goes on screen and cleared on dismissal; while true, show refuses and calls
     * startLoad instead.
     */
    private boolean showing = false;
    private boolean loading = false;

    public AppOpenAdHandler(Activity activity, BaseAdManager listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Compares the ad's age in milliseconds with numHours hours. With numHours 4 the limit is
        // 14,400,000 ms, so an ad loaded 3 h 59 min ago passes and one loaded exactly 4 h ago does
        // not.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }


    @Override
    public boolean show() {
        if (showing || !isAdAvailable()) {
            LogUtils.w("Can not show ad. fetch ad");
            startLoad();
            return false;
        }
        LogUtils.i(AdConstants.TAG, "Will show ad.");
        // The ad is shown on the Activity passed to the constructor, not on whichever activity is
        // current.
        appOpenAd.show(activity);
        return true;

    }

    @Override
    public void close() {
    }

    @Override
    public boolean isLoading() {
        return failed;
    }

    @Override
    public boolean isLoaded() {
        // Ignores age and activity state, unlike isAdAvailable; BaseAd.run uses this for its
        // timeout check.
        return appOpenAd != null && sourceBean != null;
    }

    public boolean isAdAvailable() {
        boolean isAlive = true;
        // The liveness check applies only on API 17 and above; on older versions the activity
        // counts as alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = ActivityStack.getInstance().isActivityAlive(activity);
        }
        return appOpenAd != null
                && sourceBean != null
                && isAlive
                && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void load(AdsInfo.AdListBean.AdSourceBean sourceBean1, ViewGroup adsBody) {
        // Only stores the source; startLoad reads its unit id, so load must run first.
        super.setSourceBean(sourceBean1);
    }

    @Override
    public void markBad(boolean bad) {
        this.failed = bad;
        if (this.failed) {
            listener.loadNext();
        }
    }


    @Override
    public void destroy() {
    }

    @Override
    public boolean isSplash() {
        return true;
    }


    @Override
    public void startLoad() {
        // Skips when a usable ad is held or a request is in flight; an ad that is stale, or whose
        // activity is no longer alive, gets replaced by a new request.
        if (!isAdAvailable() && !loading) {
            notifyLoading();
            AdManager.getInstance().reportEvent(AdConstants.SPLASH_PLACEMENT, sourceBean.getUnit_id());
            LogUtils.i(AdConstants.TAG, "load splash ad");
            // canShowSplash chooses between the source's unit id and TEST_AD_UNIT_ID, and the
            // callback tag records which one was used.
            AppOpenAd.load(FobApp.getAppContext(), AdManager.getInstance().canShowSplash()? sourceBean.getUnit_id() : TEST_AD_UNIT_ID, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenLoadCallback(AdManager.getInstance().canShowSplash() ? "Admob_Splash_" + sourceBean.getUnit_id() : "Admob_Splash_Test_" + sourceBean.getUnit_id()));
            loading = true;
        }
    }

    class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
        String adTag;

        public AppOpenLoadCallback(String adTag) {
            this.adTag = adTag;
        }

        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            LogUtils.i(AdConstants.TAG, "tag = " + adTag + " onAppOpenAdLoaded");
            AppOpenAdHandler.this.appOpenAd = ad;
            AppOpenAdHandler.this.appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback());
            AppOpenAdHandler.this.loadTime = (new Date()).getTime();
            AppOpenAdHandler.this.loading = false;
            // A successful load clears the bad mark without calling loadNext, then posts the
            // loaded event.
            markBad(false);
            notifyLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.i(AdConstants.TAG, "tag = " + adTag + " onAppOpenAdFailedToLoad LoadAdError  = > " + loadAdError.getMessage());
            AppOpenAdHandler.this.loading = false;
            // Any load error, not only no-fill, marks the source bad, which calls the manager's
            // loadNext.
            markBad(true);
            notifyLoadFailed(loadAdError.getMessage());
        }
    }

    class AppOpenFullScreenCallback extends FullScreenContentCallback {

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtils.i(AdConstants.TAG, "onAdDismissedFullScreenContent");
            // The shown ad is dropped before startLoad, so isAdAvailable is false and a new
            // request actually goes out.
            AppOpenAdHandler.this.appOpenAd = null;
            AppOpenAdHandler.this.showing = false;
            startLoad();
            EventBus.getDefault().post(new AdEvents.AdClosedEvent(sourceBean, isSplash()));
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtils.i("onAdFailedToShowFullScreenContent");
            EventBus.getDefault().post(new AdEvents.AdClosedEvent(sourceBean, isSplash()));
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtils.i(AdConstants.TAG, "onAdShowedFullScreenContent");
            EventBus.getDefault().post(new AdEvents.AdShownEvent(sourceBean, isSplash()));
            AppOpenAdHandler.this.showing = true;

        }

        @Override
        public void onAdClicked() {
        }
    }
}
