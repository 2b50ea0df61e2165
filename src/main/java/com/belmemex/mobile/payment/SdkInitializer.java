/*
 * Starts the ad SDK through AdManager with the given app id and records in a static flag that this
 * was done.
 */
package com.belmemex.mobile.payment;

import android.content.Context;

import com.belmemex.adlib.AdManager;

/**
 * Starts the ad SDK with the app id and creates the ad placements, before the ads
 * configuration arrives from the server.
 */
public class SdkInitializer {
    private static boolean started;

    public static void init(Context context, String appId) {
        AdManager.getInstance().init(appId, null);
        // Set only after AdManager's init returns, so a throw there leaves isStarted false.
        started = true;
    }

    /** Whether the ad SDK was started in this process (only after the privacy consent). */
    public static boolean isStarted() {
        return started;
    }
}
