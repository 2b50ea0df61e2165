package com.brivotra.shadowsocks;

public final class BuildConfig {
    public static final boolean isDebug = false;
    public static final boolean isAnalyticsEnabled = true;
    public static final boolean isMockEnabled = false;
    public static final String packageName = "com.brivotra.shadowsocks";
    public static final String buildType = "release";
    public static final int versionCode = 13;
    public static final String versionName = "1.1.5";


}
