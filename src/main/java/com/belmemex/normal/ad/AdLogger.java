/*
 * Logs an ad impression with its type, page and count. It passes the same values to logAdEvent
 * with an empty action, and logAdEvent returns at once for a null context.
 */
package com.belmemex.normal.ad;

import android.content.Context;

import com.tordevio.core.log.LogUtils;

import java.util.HashMap;

public class AdLogger {

    public static void logAdShow(Context context, String page, String adType, int count) {
        LogUtils.i("ad show place = " + adType + " | action = " + page + "| source = " + count);
        logAdEvent(context, page, adType, count, "");
    }

    public static void logAdEvent(Context context, String page, String adType, int count, String action) {
        if (context == null) {
            return;
        }
        HashMap<String, String> stringStringHashMap = new HashMap<>();
    }


}
