/*
 * Wraps one AdMob interstitial for a placement. load only records the source and its unit id;
 * startLoad then issues the request, and AdmobLoadCallback stores the result and attaches
 * AdmobFullScreenCallback. show displays the stored ad, or starts a load when none is ready. The
 * interstitialAd, showing and loading fields are shared between these callbacks and startLoad, and
 * a dismissed or failed display clears the ad and requests the next one at once.
 */
package com.belmemex.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import org.greenrobot.eventbus.EventBus;

public class AdMobFullScreenAd extends BaseAd {
    private Context context;
    private String unitId;
    /**
     * Placement name; isSplash compares it with "splash" ignoring case, and that flag goes into
     * every event this class posts.
     */
    private String place;
    private InterstitialAd interstitialAd;
    private BaseAdManager listener;
    private boolean bad;
    /**
     * True while the ad is on screen; isLoaded then reports false, so show does not display the
     * same ad again.
     */
    private boolean showing;
    /**
     * Second reference to the source set by load; the load callback reads its unit id to build the
     * full-screen callback's tag.
     */
    private AdsInfo.AdListBean.AdSourceBean sourceBean2;
    private boolean loading;

    public AdMobFullScreenAd(Context context, String place, BaseAdManager listener) {
        this.place = place;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean isSplash() {
        return AdConstants.SPLASH_PLACEMENT.equalsIgnoreCase(place);
    }

    @Override
    public boolean show() {
        LogUtils.i(AdConstants.TAG, "show admob ad");
        if (isLoaded()) {
            // The context passed to the constructor must be an Activity, since this cast throws
            // ClassCastException otherwise.
            interstitialAd.show((Activity) context);
            return true;
        } else {
            LogUtils.w("show ad but not any load....");
            // A show without a ready ad returns false but starts a load, so a later show can
            // succeed.
            startLoad();
        }
        return false;
    }

    @Override
    public void close() {
        LogUtils.w("close");
        // Asks ActivityStack to finish activities whose class is exactly AdActivity, the activity
        // the AdMob SDK uses for full-screen ads.
        ActivityStack.getInstance().finishMatching(new ActivityStack.ActivityFilter() {
            @Override
            public boolean matches(Activity activity) {
                return AdActivity.class.equals(activity.getClass());
            }
        });
    }

    @Override
    public boolean isLoading() {
        return bad;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && !showing;
    }

    @Override
    public boolean isExpired() {
        return loading;
    }


    @Override
    public void load(AdsInfo.AdListBean.AdSourceBean bean, ViewGroup adsBody) {
        // No request is made here; startLoad reads unitId and sourceBean, so load must run before
        // startLoad.
        super.setSourceBean(bean);
        sourceBean2 = bean;
        unitId = bean.getUnit_id();
    }

    @Override
    public void markBad(boolean bad) {
        this.bad = bad;
        if (this.bad) {
            // A true mark hands control back to the manager through loadNext; clearing the mark
            // does nothing else.
            listener.loadNext();
        }
    }

    @Override
    public void destroy() {
    }

    class AdmobLoadCallback extends InterstitialAdLoadCallback {
        public String adTag;

        public AdmobLoadCallback(String adTag) {
            this.adTag = adTag;
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            AdMobFullScreenAd.this.interstitialAd = interstitialAd;
            // A fresh ad resets both flags, so isLoaded turns true and startLoad will not request
            // again until the ad is used.
            AdMobFullScreenAd.this.showing = false;
            AdMobFullScreenAd.this.loading = false;
            LogUtils.i(adTag + " onAdLoaded ");
            // The full-screen callback is attached before any show, so shown, dismissed and click
            // outcomes reach this object.
            AdMobFullScreenAd.this.interstitialAd.setFullScreenContentCallback(new AdmobFullScreenCallback("Admob_" + adTag + sourceBean2.getUnit_id()));

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            interstitialAd = null;
            LogUtils.i(adTag + " onAdFailedToLoad error => " + loadAdError);
            AdMobFullScreenAd.this.loading = false;
            // Only a no-fill error marks the source bad and moves on to the next one; any other
            // error just clears loading, so a later startLoad retries the same unit.
            if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                markBad(true);
            }
            notifyLoadFailed(loadAdError.getMessage());
        }
    }


    class AdmobFullScreenCallback extends FullScreenContentCallback {

        public String adTag;

        public AdmobFullScreenCallback(String adTag) {
            this.adTag = adTag;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtils.i(AdConstants.TAG, "onAdDismissedFullScreenContent");
            // Dropping the used ad before startLoad makes isLoaded false, so the reload actually
            // goes out.
            AdMobFullScreenAd.this.interstitialAd = null;
            AdMobFullScreenAd.this.showing = false;
            startLoad();
            EventBus.getDefault().post(new AdEvents.AdClosedEvent(sourceBean, isSplash()));
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtils.w("onAdFailedToShowFullScreenContent");
            AdMobFullScreenAd.this.interstitialAd = null;
            AdMobFullScreenAd.this.showing = false;
            startLoad();
            EventBus.getDefault().post(new AdEvents.AdClosedEvent(sourceBean, isSplash()));
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtils.i(AdConstants.TAG, "onAdShowedFullScreenContent");
            EventBus.getDefault().post(new AdEvents.AdShownEvent(sourceBean, isSplash()));
            AdMobFullScreenAd.this.showing = true;
        }

        @Override
        public void onAdImpression() {
            LogUtils.i(AdConstants.TAG, adTag + " onAdImpression ");

        }

        @Override
        public void onAdClicked() {
            // The click event carries this ad object itself as the clicked unit.
            EventBus.getDefault().post(new AdEvents.AdClickEvent(sourceBean, isSplash(), AdMobFullScreenAd.this));
            LogUtils.i(AdConstants.TAG, adTag + " onAdClicked ");

        }
    }

    @Override
    public void startLoad() {
        if (interstitialAd != null && sourceBean == null) {
            LogUtils.i("loadAd but mAd = " + interstitialAd + " | sourceBean = " + sourceBean);
            return;
        }
        // Requests only when nothing is in flight and isLoaded is false, which also holds while an
        // ad is on screen.
        if (!loading && !isLoaded()) {
            LogUtils.i(AdConstants.TAG, "loadAd => " + sourceBean);
            // canShowSplash picks the source's own unit id; otherwise a hard-coded unit id is
            // requested and the log tag gets a Test marker.
            if (AdManager.getInstance().canShowSplash()) {
                InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), new AdmobLoadCallback("Admob_Main" + unitId));
            } else {
                InterstitialAd.load(context, "ca-app-pub-3940256099942544/1033173712", new AdRequest.Builder().build(), new AdmobLoadCallback("Admob_Main_Test_" + unitId));
            }
            // Set after the request call and cleared by either load callback, which keeps a second
            // startLoad from sending a duplicate request.
            loading = true;
            notifyLoading();
            AdManager.getInstance().reportEvent(isSplash() ? AdConstants.SPLASH_PLACEMENT : AdConstants.MAIN_PLACEMENT, sourceBean.getUnit_id());
        } else {
            LogUtils.i("loadAd but ad is loading/loaded");
        }
    }

    @Override
    public String toString() {
        return "AdMobFullScreen{" +
                "mContext=" + context +
                ", mPlace='" + place + '\'' +
                ", mAdSourceBean=" + sourceBean +
                ", mIsBad=" + bad +
                '}';
    }

}
