/*
 * Holds an ip and a location string, reports CACHE_SD_CARD as its cache type, and offers a static
 * lookup of the cached location.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

public class RspIp extends RspBase{
    public String ip;
    public String location;

    /**
     * Returns the cached location. When nothing is cached or the location is null or empty, it
     * returns an empty string, so the result is never null.
     */
    public static String getIpRegion() {
        RspIp rspIp = RspBase.getCache(RspIp.class);
        if (rspIp != null && !TextUtils.isEmpty(rspIp.getLocation())) {
            return rspIp.getLocation();
        }
        return "";
    }

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RspIp{" +
                "ip='" + ip + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
