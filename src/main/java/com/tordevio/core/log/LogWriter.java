/*
 * Appends formatted lines to one open file per day. The file is reopened when the date changes,
 * when a directory setter runs or after a write fails. All file access is synchronized on the
 * class, and nothing is written until rootDir is set.
 */
package com.tordevio.core.log;

import com.tordevio.core.util.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes log lines into daily files <rootDir><logDir>/yyyy-MM-dd-log.txt, the names that
 * {@link LogManager#zipLogs} collects.
 */
public class LogWriter {
    public static String rootDir;
    public static String logDir = "/logs";
    public static String cacheDir;
    public static String processName;
    public static volatile boolean enabled = true;

    private static Writer writer;
    private static String writerDay;

    // A new dir takes effect with the next line: the open file is left for one in the new place.
    public static synchronized void setRootDir(String dir) {
        writerDay = null;
        rootDir = dir;
        LogConfig.rootPath = dir;
    }

    public static synchronized void setLogDir(String dir) {
        writerDay = null;
        logDir = dir;
        LogConfig.logDir = dir;
    }

    /**
     * Package-private, so lines reach it through LogUtils.
     */
    static synchronized void write(int priority, String tag, String msg) {
        if (!enabled || rootDir == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String day = DateUtils.formatMillis(now, "yyyy-MM-dd");
        try {
            // Comparing the formatted date catches midnight. The first line of a new day closes
            // yesterday's file and opens the new one, or appends to it if it exists.
            if (writer == null || !day.equals(writerDay)) {
                close();
                File dir = new File(rootDir + logDir);
                dir.mkdirs();
                writer = new FileWriter(new File(dir, day + "-log.txt"), true);
                writerDay = day;
            }
            // The level letter is picked by priority minus 2, clamped to 0..5. So Log.VERBOSE (2)
            // gives V, Log.ERROR (6) gives E, and anything from 7 upward gives A.
            writer.write(DateUtils.formatMillis(now, "HH:mm:ss.SSS") + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2)))
                    + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            // Dropping the writer makes the next line try to open the file again.
            writer = null;
        }
    }

    public static synchronized void flush() throws IOException {
        if (writer != null) {
            writer.flush();
        }
    }

    public static synchronized void close() throws IOException {
        if (writer != null) {
            Writer w = writer;
            // The field is cleared before close, so even a close that throws leaves no stale
            // writer behind.
            writer = null;
            w.close();
        }
    }
}
