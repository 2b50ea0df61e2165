/*
 * Keeps a clock offset so getCorrectedTime can report server-aligned time. saveServerDate parses
 * an HTTP-style GMT date and stores local minus server millis once per process; getCorrectedTime
 * subtracts that offset from now, using 0 until one is stored.
 */
package com.tordevio.core.util;

import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static String errorRangeKey = "ERROR_RANGE";
    static boolean rangeSaved = false;
    public static long now(){
        return System.currentTimeMillis();
    }

    public static long getCorrectedTime(){
        return now() - (long)SharedPrefsUtil.getValue(errorRangeKey, 0L);
    }

    public static void saveServerDate(String dateString){
        if (!TextUtils.isEmpty(dateString) && !rangeSaved){
            LogUtils.i("saveServerTimeErrorRange time " + dateString);
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = format.parse(dateString);
                long serverTime = date.getTime();

                long current = now();
                // Positive when the device clock is ahead: local 10,000 and server 7,000 store
                // 3,000, so a later now of 12,000 corrects to 9,000.
                long errorRange = current - serverTime;
                SharedPrefsUtil.put(errorRangeKey, errorRange);
                // Set only after a successful store, so a failed parse lets a later call try
                // again.
                rangeSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
