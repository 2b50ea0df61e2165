/*
 * Reports whether the device runs API 21 or later.
 */
package com.dralarex.shadowsocks.utils;

import android.os.Build;

public class SsUtils {
    /** Per-app VPN rules need Lollipop (API 21). */
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
