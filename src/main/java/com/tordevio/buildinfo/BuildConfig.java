package com.tordevio.buildinfo;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.tordevio.ss";
    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.tordevio.ss";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.1.5";
    public static final boolean LOGGING_ENABLED = true;
}
