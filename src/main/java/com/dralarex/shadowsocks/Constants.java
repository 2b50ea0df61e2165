/*
 * Holds the fixed values shared by the VPN service and its helper processes. This covers the
 * integer states reported to the client, the action that selects the service binder, the data and
 * library directories, the tunnel's address pattern and MTU, and the route names that the process
 * classes compare with SsConfig.route.
 */
package com.dralarex.shadowsocks;

/**
 * Shared constants of the VPN engine: service states pushed over the binder, file locations,
 * defaults of the tunnel and the route names.
 */
public class Constants {

    /** Asset names and passwords of the client keystores used by the API client. */
    public static final String bksSH = "sh.bks";
    public static final String bksSHPwd = "";
    public static final String bksArrow = "arrow.bks";
    public static final String bksArrowPwd = "";
    public static final String bksOfficial = "official.bks";
    public static final String bksOfficialPwd = "";

    /**
     * ShadowsocksVpnService sets CONNECTING, CONNECTED, STOPPING, STOPPED and NOT_SUPPORT_APP.
     * pdnsd and ss-tunnel exits set CHANGE_TO_UDP.
     */
    public static class State {
        public static final int INIT = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int STOPPING = 3;
        public static final int STOPPED = 4;
        public static final int ERROR = 5;
        public static final int DEAD = 6;
        public static final int SYSTEM_ERROR = 7;
        public static final int SSW_TIME_OUT = 8;
        public static final int NOT_SUPPORT_APP = 9;
        public static final int CHANGE_TO_UDP = 10;
    }

    public static class Action {
        /**
         * onBind returns the service binder only for an intent with exactly this action.
         */
        public static final String SERVICE = "com.dralarex.shadowsocks.SERVICE";
    }

    /** Filled by FobSs.init: BASE is the data dir, EXE the native library dir. */
    public static class Path {
        /**
         * Both are null until FobSs.init runs, and every helper path in the process classes is
         * built by string concatenation on them.
         */
        public static String BASE;
        public static String EXE;
    }

    public static class Default {
        /**
         * ShadowsocksVpnService adds its port offset to the config's local port, so 1080 with an
         * offset of 1 gives 1081.
         */
        public static final int LOCAL_PORT = 1080;
        public static final String CHINA_ALI_DNS = "223.5.5.5";
        public static final int CHINA_ALI_DNS_PORT = 53;
        public static final String CLOUDFLARE_DNS = "1.1.1.1";
        public static final int CLOUDFLARE_DNS_PORT = 53;
        /** One %s for the host part: "1" is the tun address, "2" the tun2socks side. */
        public static final String PRIVATE_VLAN = "26.26.26.%s";
        /**
         * Filled with "1" it gives fdfe:dcba:9876::1, added with prefix length 126 when the config
         * enables IPv6.
         */
        public static final String PRIVATE_VLAN6 = "fdfe:dcba:9876::%s";
        /**
         * Used as the tun MTU passed to VpnService.Builder.setMtu.
         */
        public static final int VPN_MTU = 1500;
    }

    public static class Route {
        /**
         * With ALL, ss-local gets no ACL and pdnsd uses its local template. BYPASS_CHN adds
         * proxy.acl and AI_PROXY adds all.acl.
         */
        public static final String ALL = "all";
        public static final String AI_PROXY = "ai-proxy";
        public static final String BYPASS_CHN = "bypass-china";
    }

    public static class Route_PATH {
        public static final String BYPASS = "bypass";
    }

    public static class Proto {
        /** Cipher methods this client can use, sent with an SSW line request. */
        public static final String SUPPORT_METHOD = "aes-128-gcm,aes-256-gcm,chacha20-ietf-poly1305";
    }
}
