/*
 * Static clock helpers: now and its aliases return com.tordevio.core.util.TimeUtils.now().
 * currentTimeMillis returns the server-corrected time, and syncServerTime stores the server date
 * used for that correction.
 */
package com.brivotra.shadowsocks.utils;

/**
 * Clock used by the app; the server-offset time comes from com.tordevio.core.util.TimeUtils.
 */
public class TimeUtils {

    public static long now() {
        return com.tordevio.core.util.TimeUtils.now();
    }

    public static long nowMillis() {
        // nowMillis, currentTime and getCurrentTime are aliases of now, not of the corrected
        // clock.
        return now();
    }

    public static long currentTime() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    /**
     * Local time corrected by the offset to the server's Date header.
     */
    public static long currentTimeMillis() {
        return com.tordevio.core.util.TimeUtils.getCorrectedTime();
    }

    public static void syncServerTime(String date) {
        com.tordevio.core.util.TimeUtils.saveServerDate(date);
    }
}
