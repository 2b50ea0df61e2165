package com.belmemex.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmemex.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "google";
  public static final int VERSION_CODE = -1;
  public static final String EXTRA_SUFFIX = "";
}
