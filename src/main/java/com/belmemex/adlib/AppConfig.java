/*
 * Compile-time build constants; IS_TEST copies DEBUG, so both are false here, and the legacy
 * package name equals the current one.
 */
package com.belmemex.adlib;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_TEST = DEBUG;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.belmemex.adlib";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = "com.belmemex.adlib";
}
