/*
 * Application class that feeds BaseApp its second app name, app id and app name from the inherited
 * fields appName2, productId and appFlavor, and offers static flavour and channel checks. The
 * lifecycle overrides only delegate to BaseApp.
 */
package com.belmemex.mobile;

import android.content.Context;

import com.tordevio.core.util.DeviceUtils;
import com.brivotra.shadowsocks.BaseApp;

public class BaseMobileApp extends BaseApp {
    public static int sLaunchCount;
    // notification icon of the app
    public static int icon;

    /**
     * Yields true only for the exact channel "google". A null channel yields false because equals
     * is called on the literal.
     */
    public static boolean isGoogleChannel() {
        String channel = DeviceUtils.getChannel();
        if ("google".equals(channel)) {
            return true;
        }
        return false;
    }

    /** This build is the full version, not the lite flavour. */
    public static boolean isLiteVersion() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected String loadAppName2() {
        return appName2;
    }

    @Override
    protected String loadAppId() {
        return productId;
    }

    @Override
    protected String loadAppName() {
        return appFlavor;
    }

}
