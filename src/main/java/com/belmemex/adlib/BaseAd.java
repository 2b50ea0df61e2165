/*
 * Base for ad units that keeps the current source and posts loading, failed and loaded events on
 * the default EventBus, each tagged with the subclass's isSplash value. run acts as a load check
 * that marks the unit bad and reports a timeout when nothing has loaded. By default loadWithView
 * does nothing and isExpired is false.
 */
package com.belmemex.adlib;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.core.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseAd implements AdUnit {
    protected AdsInfo.AdListBean.AdSourceBean sourceBean;

    protected void notifyLoading() {
        EventBus.getDefault().post(new AdEvents.AdLoadingEvent(sourceBean, isSplash()));
    }

    protected void notifyLoadFailed(String errorMessage) {
        EventBus.getDefault().post(new AdEvents.AdLoadFailedEvent(sourceBean, isSplash(), errorMessage));
    }

    protected void notifyLoaded() {
        EventBus.getDefault().post(new AdEvents.AdLoadedEvent(sourceBean, isSplash()));
    }

    public void setSourceBean(AdsInfo.AdListBean.AdSourceBean sourceBean) {
        this.sourceBean = sourceBean;
    }

    @Override
    public AdsInfo.AdListBean.AdSourceBean getSource() {
        return sourceBean;
    }

    @Override
    public void loadWithView(AdsInfo.AdListBean.AdSourceBean source, ViewGroup container, TextView tv) {

    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void run() {
        // Both outcomes go through markBad, so each subclass decides what a mark triggers; in the
        // subclasses here, true calls the manager's loadNext.
        if (!isLoaded()) {
            markBad(true);
            notifyLoadFailed("timeout");
            LogUtils.i(AdConstants.TAG, "mAd load fail source ==> " + sourceBean);
        } else {
            LogUtils.i(AdConstants.TAG, "mAd load success source ==> " + sourceBean);
            markBad(false);
        }
    }
}
