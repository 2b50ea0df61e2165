/*
 * Ad unit that never becomes usable: it always reports loading and never loaded, so loadNext never
 * starts it, getReadyAd never picks it, and show returns false.
 */
package com.belmemex.adlib;

import android.content.Context;
import android.view.ViewGroup;

public class PlaceholderAd extends BaseAd {

    String placement;

    public PlaceholderAd(Context context, String placement, BaseAdManager adManager) {
    }

    @Override
    public void load(AdsInfo.AdListBean.AdSourceBean adSourceBean, ViewGroup container) {
        // Only stores the source through setSourceBean; no request is made.
        super.setSourceBean(adSourceBean);
    }

    @Override
    public boolean isSplash() {
        return "splash".equalsIgnoreCase(placement);
    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void destroy() {

    }


    @Override
    public void markBad(boolean reload) {

    }

    @Override
    public void startLoad() {

    }
}
