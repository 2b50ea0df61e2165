/*
 * Contract for one loadable ad driven by BaseAdManager: bound by load or loadWithView, started by
 * startLoad, polled through isLoading and isLoaded, and posted as a Runnable for timeouts.
 */
package com.belmemex.adlib;

import android.view.ViewGroup;
import android.widget.TextView;

interface AdUnit extends Runnable {

    AdsInfo.AdListBean.AdSourceBean getSource();

    void load(AdsInfo.AdListBean.AdSourceBean source, ViewGroup group);

    void loadWithView(AdsInfo.AdListBean.AdSourceBean source, ViewGroup group, TextView tv);

    boolean isSplash();

    boolean show();

    void close();

    boolean isLoading();

    boolean isLoaded();

    boolean isExpired();

    void destroy();

    void markBad(boolean reload);

    void startLoad();
}
