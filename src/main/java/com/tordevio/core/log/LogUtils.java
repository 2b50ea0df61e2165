/*
 * Static logging front end where every level funnels into log(). While disabled, log() drops
 * everything; otherwise it sends the same text to logcat and to LogWriter. The one-argument
 * overloads pass the text untouched under the default tag. The tagged overloads resolve the tag
 * through tagOf() and build the text through format().
 */
package com.tordevio.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * App log: every line goes to logcat and, while enabled, to the day's file of {@link LogWriter}.
 * A message is formatted only when arguments are given, since preformatted text may hold '%'.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Fob";
    /**
     * Volatile so that a switch made on one thread is seen by logging threads; it gates both
     * logcat and the file.
     */
    private static volatile boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void i(Object tag, Object msg, Object... args) {
        log(Log.INFO, tagOf(tag), format(msg, args));
    }

    public static void d(Object tag, Object msg, Object... args) {
        log(Log.DEBUG, tagOf(tag), format(msg, args));
    }

    public static void w(Object tag, Object msg, Object... args) {
        log(Log.WARN, tagOf(tag), format(msg, args));
    }

    public static void e(Object tag, Object msg, Object... args) {
        log(Log.ERROR, tagOf(tag), format(msg, args));
    }

    /** Logs a long message; with split it goes out in logcat-sized pieces. */
    public static void iFormat(String tag, String msg, boolean split) {
        if (msg == null || !split) {
            i(tag, msg);
            return;
        }
        // Cuts the text into 3000-character pieces, each logged as a separate line. For example,
        // 7000 characters give the pieces 0-3000, 3000-6000 and 6000-7000, and an empty string
        // logs nothing.
        for (int start = 0; start < msg.length(); start += 3000) {
            log(Log.INFO, tag, msg.substring(start, Math.min(msg.length(), start + 3000)));
        }
    }

    public static void uncaughtException(Throwable e) {
        log(Log.ERROR, "Crash", Log.getStackTraceString(e));
    }

    private static String tagOf(Object tag) {
        if (tag == null) {
            return DEFAULT_TAG;
        }
        // A tag that is not a String, such as a caller passing itself, is named by its simple
        // class name.
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    private static String format(Object msg, Object... args) {
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (args == null || args.length == 0) {
            return text;
        }
        // A trailing Throwable is still handed to String.format, which ignores unused extra
        // arguments. Its stack trace is then appended after the formatted text.
        Object last = args[args.length - 1];
        try {
            // A bad or unmatched specifier throws an IllegalFormatException, which is a
            // RuntimeException, so the unformatted text is kept.
            text = String.format(Locale.US, text, args);
        } catch (RuntimeException ignored) {
            // not a format string: keep the text as given
        }
        return last instanceof Throwable ? text + "\n" + Log.getStackTraceString((Throwable) last) : text;
    }

    private static void log(int priority, String tag, String msg) {
        if (!logEnable) {
            return;
        }
        // String.valueOf turns a null message into "null" for both outputs.
        Log.println(priority, tag, String.valueOf(msg));
        LogWriter.write(priority, tag, String.valueOf(msg));
    }
}
