/*
 * Reports connectivity from the Android connectivity and telephony services: whether any network
 * offers internet, whether the active network is Wi-Fi or mobile, and for mobile a speed class.
 * getNetworkTypeName folds the active network into one of the TYPE_ strings, consulting the
 * default proxy host and isFastMobileNetwork for mobile links, and isEgNetwork compares against
 * that result. Most helpers fall back to disconnect, -1 or false when a service or active network
 * is absent.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tordevio.core.FobApp;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class NetworkUtils {
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_2G = "2g";
    public static final String TYPE_EG = "eg";
    public static final String TYPE_WAP = "wap";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_DISCONNECT = "disconnect";


    /**
     * 网络类型id
     * @return  -1：无网络；否则为 NetworkInfo.getType() 的值
     */
    private static int getNetworkTypeId(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and the lack of an active network both map to -1.
        NetworkInfo activeNetInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return activeNetInfo == null ? -1 : activeNetInfo.getType();
    }

    /**
     * 网络类型名称
     * @return  disconnect  无网络; wifi  WIFI网络; wap  移动无线接入点; eg  快速移动网络(3g, 4g); 2g  慢速移动网络(2g); unknown
     */
    private static String getNetworkTypeName(Context context) {
        String netType = TYPE_DISCONNECT;
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return netType;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // An active network that is not connected is reported as disconnect, the same as no
        // network at all.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }

        String typeName = networkInfo.getTypeName();
        // Matched case-insensitively; any other type name, such as ETHERNET, reports unknown.
        if ("WIFI".equalsIgnoreCase(typeName)) {
            netType = TYPE_WIFI;
        } else if ("MOBILE".equalsIgnoreCase(typeName)) {
            // A non-empty default proxy host marks the link as wap before the radio type is looked
            // at; without a proxy, LTE gives eg and EDGE gives 2g.
            String proxyHost = Proxy.getDefaultHost();
            if (TextUtils.isEmpty(proxyHost)) {
                netType = (isFastMobileNetwork(context)) ? TYPE_EG : TYPE_2G;
            } else {
                netType = TYPE_WAP;
            }
        } else {
            netType = TYPE_UNKNOWN;
        }
        return netType;
    }

    /**
     * 快速移动网络（3g, 4g 等）
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        // Fast: EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPAP, UMTS, EHRPD and LTE. Slow: 1xRTT, CDMA,
        // EDGE, GPRS, iDEN, unknown and any value not listed.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }

    /**
     * 判断当前是否为快速移动网络
     */
    private static boolean isEgNetwork(Context context) {
        // True only for a connected, proxy-free mobile network on a fast radio type.
        return getNetworkTypeName(context).equals(TYPE_EG);
    }


    public static boolean isNumeric(String str) {
        try {
            // InetAddress.isNumeric is located by reflection and invoked statically; if it is
            // absent, inaccessible or throws, the trace is printed and false returned. A false
            // result can therefore mean either a non-numeric string or an unavailable check.
            Method method = InetAddress.class.getMethod("isNumeric", String.class);
            return (boolean) method.invoke(null, str);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = null;
        connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    int type = activeNetwork.getType();
                    result = type == ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
        return result;
    }

    public static boolean hasInternetConnection(Context context) {
        boolean netConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) FobApp
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Below Android Q only the active network is consulted, and it must report connected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // 当前网络是连接的
                    netConnected = true;
                }
            } else {
                // From Q on every known network is scanned, and one declaring the INTERNET
                // capability is enough; that capability is declared by the network and does not
                // mean it has been validated.
                Network[] nets = connectivity.getAllNetworks();
                if (nets.length > 0) {
                    for (Network network : nets) {
                        NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(
                                network);
                        if (networkCapabilities != null &&
                                networkCapabilities.hasCapability(
                                        NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        ) {
                            netConnected = true;
                        }
                    }
                }
            }
        }
        return netConnected;
    }
}
