/*
 * Static helpers that open an app's page in a store through VIEW intents. openAppStore and
 * openMarket are aliases for openAppDetailInStore, and openMarketLink is an alias for
 * openMarketUrl. Every launch goes through start, so a device with no matching app only logs a
 * warning.
 */
package com.brivotra.shadowsocks.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordevio.core.log.LogUtils;

/**
 * Opens app store pages; the Play Store page with web fallback is AppUpdateHelper.openStoreWithPackage.
 */
public class AppStoreUtils {

    public static void openAppDetail(Context context, String pkgName) {
        AppUpdateHelper.openStoreWithPackage(context, pkgName);
    }

    /**
     * The app's page in the given store app, else in whatever handles market links.
     */
    public static void openAppDetailInStore(Context context, String pkgName, String storePkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.setPackage(storePkg);
        // NEW_TASK lets callers pass an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the named store app is not installed, the package is cleared so any app that
        // handles market links can open it.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(context, intent);
    }

    public static void openAppStore(Context context, String pkgName, String storePkg) {
        openAppDetailInStore(context, pkgName, storePkg);
    }

    public static void openMarket(Context context, String pkgName, String storePkg) {
        openAppDetailInStore(context, pkgName, storePkg);
    }

    public static void openMarketUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    public static void openMarketLink(Context context, String link) {
        openMarketUrl(context, link);
    }

    /**
     * Catching ActivityNotFoundException turns a missing handler into a log line instead of a
     * crash.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("no store for " + intent.getData());
        }
    }
}
