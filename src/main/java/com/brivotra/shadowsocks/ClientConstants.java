/*
 * Shared constants: connect and disconnect action names, platform and device labels, result and
 * language codes and flavor identifiers, plus two assignable class references.
 */
package com.brivotra.shadowsocks;

public class ClientConstants {

    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_DISCONNECT = "disconnect";
    /**
     * Unlike the rest, these are assignable and start as null, so readers must expect null until
     * some code sets them.
     */
    public static Class<?> serviceClass;
    public static Class<?> purchaseActivityClass;

    public static final String platformAndroid = "Android";
    public static final String deviceTypeTv = "tv";

    public static class ResultCodes {
        public static final String RESULT_OK = "ok";
        public static final String RESULT_FAIL = "fail";
    }

    public static class LanguageCodes {
        public static final String langEnglish = "en";
        public static final String langChinese = "cn";
    }

    public static class AppFlavors {
        /**
         * BaseApp uses this as its default appFlavor until onCreate replaces it.
         */
        public static final String flavorTransocks = "transocks";

        public static final String flavorTransocksPro = "transocks_pro";

        public static final String flavorSvpn = "svpn";

        public static final String flavorColorVpn = "colorvpn";

        public static final String flavorLoongVpn = "loongvpn";

        public static final String flavorTravelVpn = "travelvpn";

        public static final String flavorTransocksMix = "transocks_mix";


    }

}
