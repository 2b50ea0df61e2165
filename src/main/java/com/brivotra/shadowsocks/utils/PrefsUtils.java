/*
 * Preference helpers that pass the generic get, put, object and review-state calls through to
 * SharedPrefsUtil. The App variants use FobApp's application context. The route and the per-app
 * proxy settings come from the SelectedInfo JSON that is stored under LineManager.KEY_SELECT_INFO.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;

import com.tordevio.core.FobApp;
import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.SelectedInfo;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;

/**
 * App preferences: the generic part is SharedPrefsUtil; route and per-app proxy settings are read
 * from the stored line selection.
 */
public class PrefsUtils {

    public static Object getValue(Context context, String key, Object defaultObj) {
        return SharedPrefsUtil.getValue(context, key, defaultObj);
    }

    public static void putValue(Context context, String key, Object object) {
        SharedPrefsUtil.put(context, key, object);
    }

    public static Object getAppValue(String key, Object defaultObj) {
        return getValue(FobApp.getAppContext(), key, defaultObj);
    }

    public static void putAppValue(String key, Object object) {
        putValue(FobApp.getAppContext(), key, object);
    }

    public static void putObject(Context context, String key, Object object) {
        SharedPrefsUtil.putObject(context, key, object);
    }

    public static Object readObject(Context context, String key) {
        return SharedPrefsUtil.getObject(context, key);
    }

    public static void remove(Context context, String key) {
        SharedPrefsUtil.remove(context, key);
    }

    public static void setReview(Context context, boolean isReview) {
        SharedPrefsUtil.setReview(context, isReview);
    }

    public static boolean checkReviewState(Context context) {
        return SharedPrefsUtil.isReview(context);
    }

    private static SelectedInfo readSelectedInfo(Context context) {
        // Reads the stored JSON string, with "" as the default when nothing is saved, and parses
        // it as SelectedInfo.
        return JsonUtils.fromJson((String) getValue(context, LineManager.KEY_SELECT_INFO, ""), SelectedInfo.class);
    }

    public static String getRoute(Context context) {
        // A null context gives "" without touching preferences.
        SelectedInfo info = context == null ? null : readSelectedInfo(context);
        // An unparsed selection gives "", while a parsed one returns its route as stored.
        return info == null ? "" : info.route;
    }

    public static ProxyAppInfo getProxyAppInfo(Context context) {
        SelectedInfo info = readSelectedInfo(context);
        // Never returns null: a missing selection or proxy part gives a new default ProxyAppInfo,
        // which is not saved.
        return info == null || info.proxyAppInfo == null ? new ProxyAppInfo() : info.proxyAppInfo;
    }
}
