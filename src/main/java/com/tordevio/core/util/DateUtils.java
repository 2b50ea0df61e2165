/*
 * Formats epoch milliseconds with a new US-locale SimpleDateFormat on each call, so concurrent
 * callers share no formatter state.
 */
package com.tordevio.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The time in the given SimpleDateFormat pattern, in this device's time zone. */
    public static String formatMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
