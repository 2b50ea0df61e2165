/*
 * Shared names for the log tag, the splash and main placements, ad network and format strings
 * compared case-insensitively by the ad classes, two counter keys, and a native show limit of 20.
 */
package com.belmemex.adlib;

public interface AdConstants {
    String TAG = "FobAd";

    String SPLASH_PLACEMENT = "splash";
    String MAIN_PLACEMENT = "main";

    String ADMOB_TYPE = "admob";
    String FACEBOOK_TYPE = "facebook";
    String GDT_TYPE = "gdt";
    String PANGLE_TYPE = "pangle";

    String CUSTOM_TYPE = "custom";

    String OPEN_AD_TYPE = "open";
    String INTERSTITIAL_AD_TYPE = "interstitial";
    String NATIVE_AD_TYPE = "native";

    String AD_CLICK_TIMES_KEY = "ad_click_times";
    String NATIVE_AD_SHOW_TIMES_KEY = "native_ad_show_times";

    int MAX_NATIVE_AD_SHOW_TIMES = 20;
}
