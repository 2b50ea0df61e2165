/*
 * Stores and reads a boolean crash flag in shared preferences, which reads as false when it has
 * never been written.
 */
package com.tordevio.core.crash;

import com.tordevio.core.util.SharedPrefsUtil;

public class CrashState {
    private static final String LAST_CRASH_KEY = "crashproxy_last_crash";

    public static boolean isLastCrash() {
        return (Boolean) SharedPrefsUtil.getValue(LAST_CRASH_KEY, Boolean.FALSE);
    }

    public static void setLastCrash(boolean state) {
        SharedPrefsUtil.put(LAST_CRASH_KEY, state);
    }

}
