/*
 * Converts the server's ad list into the ad library's AdsInfo model. It hands that model to
 * AdManager along with a vip flag and the click limit from RspAppInfo.
 */
package com.belmemex.normal.ad;

import com.belmemex.adlib.AdManager;
import com.belmemex.adlib.AdsInfo;
import com.belmemex.mobile.payment.SdkInitializer;
import com.brivotra.shadowsocks.entity.RspAdsInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.utils.MembershipChecker;

import java.util.ArrayList;
import java.util.List;

public class AdsInfoHandler {
    /**
     * Hands the ads configuration to AdManager: each place keeps its sources, the source name
     * being the ad unit. Members and ad-free users get no sources; nothing is handed over before
     * the ad SDK was started.
     */
    public static void handleAdsInfo(RspAdsInfo adsInfo) {
        if (adsInfo == null || adsInfo.getAd_list() == null || !SdkInitializer.isStarted()) {
            return;
        }
        List<AdsInfo.AdListBean> places = new ArrayList<>();
        for (RspAdsInfo.AdListEntity entity : adsInfo.getAd_list()) {
            AdsInfo.AdListBean place = new AdsInfo.AdListBean();
            place.setAd_place(entity.getAd_place());
            List<AdsInfo.AdListBean.AdSourceBean> sources = new ArrayList<>();
            // A place whose source list is null is still passed on, with an empty list.
            if (entity.getAd_source() != null) {
                for (RspAdsInfo.AdListEntity.AdSourceEntity source : entity.getAd_source()) {
                    AdsInfo.AdListBean.AdSourceBean bean = new AdsInfo.AdListBean.AdSourceBean();
                    bean.setPriority(source.getPriority());
                    bean.setType(source.getType());
                    // The server's source string becomes the unit id. For example, a place with
                    // two sources yields one AdListBean holding two AdSourceBeans in server order.
                    bean.setUnit_id(source.getSource());
                    sources.add(bean);
                }
            }
            place.setAd_source(sources);
            places.add(place);
        }
        AdsInfo info = new AdsInfo();
        info.setAd_list(places);
        // Either membership or the server's hide-ad switch marks the user as vip for AdManager.
        boolean vip = MembershipChecker.isMember() || RspMisInfo.isHideAd();
        AdManager.getInstance().initAdData(vip, info, true, RspAppInfo.getAdMaxClick());
    }
}
