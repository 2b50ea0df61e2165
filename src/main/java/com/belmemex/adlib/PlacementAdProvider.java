/*
 * Ad manager for one named placement that picks the ad class for each source: a facebook type gets
 * a PlaceholderAd, an open ad_type an AppOpenAdHandler, and anything else an AdMobFullScreenAd.
 */
package com.belmemex.adlib;

import android.app.Activity;
import android.content.Context;

import com.tordevio.core.log.LogUtils;

public class PlacementAdProvider extends BaseAdManager {

    public String placement;


    public PlacementAdProvider(String placement) {
        this.placement = placement;
    }


    @Override
    protected String getPlace() {
        return placement;
    }

    @Override
    protected boolean requiresContext() {
        return true;
    }

    @Override
    protected AdUnit createAd(Context context, AdsInfo.AdListBean.AdSourceBean sourceBean) {
        LogUtils.i(AdConstants.TAG, "new  Ad type is " + sourceBean.getType());
        if (AdConstants.FACEBOOK_TYPE.equalsIgnoreCase(sourceBean.getType())) {
            return new PlaceholderAd(context, placement, this);
        } else if (AdConstants.OPEN_AD_TYPE.equalsIgnoreCase(sourceBean.getAd_type())) {
            // The context must be an Activity here, since AppOpenAdHandler keeps it and shows the
            // ad on it; any other context throws ClassCastException.
            return new AppOpenAdHandler((Activity) context, this);
        } else {
            return new AdMobFullScreenAd(context, placement, this);
        }
    }
}
