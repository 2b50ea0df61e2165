/*
 * Holds a Status code and a DnsAnswer array, and separately keeps one IPv4 string in preferences
 * under a fixed key, outside RspBase.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.SslUtils;

public class RspQueryDns {
    public int Status;
    public DnsAnswer[] Answer;
    private static final String RSP_QUERY_DNS = "RspQueryDns";

    public static String getCache() {
        String cache = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), RSP_QUERY_DNS, "");
        if (SslUtils.isIpv4Address(cache)) {
            return "https://" + cache;
        }
        return null;
    }

    /**
     * Ignores empty or non-IPv4 input and leaves any earlier value in place.
     */
    public static void setCache(String cache) {
        if (!TextUtils.isEmpty(cache) && SslUtils.isIpv4Address(cache)) {
            LogUtils.d( "RspQueryDns setCache:" + cache);
            PrefsUtils.putValue(BaseApp.getAppContext2(), RSP_QUERY_DNS, cache);
        }
    }
}
