package com.belmemex.normal.ad;

import com.brivotra.shadowsocks.entity.RspAdsInfo;

public class AdsInfoHandler {
    /**
     * Receives the ads response on success; the body is currently empty, so the response is not
     * used.
     */
    public static void handleAdsInfo(RspAdsInfo adsInfo) {
    }
}
