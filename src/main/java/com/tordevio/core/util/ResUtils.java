/*
 * Reads a string resource from the app context, formatting it only when arguments are given.
 */
package com.tordevio.core.util;

import com.tordevio.core.FobApp;

public class ResUtils {

    public static String getString(int resId, Object... args) {
        return args.length == 0 ? FobApp.getAppContext().getString(resId) : FobApp.getAppContext().getString(resId, args);
    }
}
