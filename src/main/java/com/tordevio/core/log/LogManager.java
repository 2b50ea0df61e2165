/*
 * Configures and manages log output through LogWriter: init records the current process name and
 * context, then setupLogger derives per-process log and cache directories from the app files
 * directory and pushes them into LogWriter. zipLogs later reads LogWriter.rootDir, so init must
 * run before it. The flush, close and enable calls delegate to LogWriter, and any exception is
 * printed rather than propagated.
 */
package com.tordevio.core.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.util.DateUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.FileUtils;
import com.tordevio.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogManager {

    private static String TAG = "LogHelper";

    public static String processName;

    public static void flushLogs() {
        try {
            LogWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the matching files under rootDir/logs, newest first, and writes the archive into
     * that same directory; if the directory is missing, an empty list is still passed to ZipUtil.
     */
    public static void zipLogs(String zipFileName) {
        List<File> files = new ArrayList<>();
        String logDir = getLogDir() + File.separator + "logs";
        if (new File(logDir).exists()) {
            files = listLogFiles(logDir);
        }
        LogUtils.d(TAG, "zip path = %s", logDir + File.separator + zipFileName);
        try {
            ZipUtil.zipFiles(files, new File(logDir + File.separator + zipFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void releaseLogs() {
        try {
            LogWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getLogDir() {
        return LogWriter.rootDir;
    }

    // Newest files first
    private static List<File> listLogFiles(String path) {
        List<File> files = collectLogFiles(path, new ArrayList<File>());
        if (files != null && files.size() > 0) {
            // The arguments are swapped (file1 before file0) so that larger lastModified values
            // sort first.
            Collections.sort(files, (file0, file1) -> Long.compare(file1.lastModified(), file0.lastModified()));
        }
        return files;
    }

    // All .xlog files, plus today's log.txt files
    private static List<File> collectLogFiles(String path, List<File> collect) {
        File currentFile = new File(path);
        if (currentFile.isDirectory()) {
            File[] currentFiles = currentFile.listFiles();
            if (currentFiles != null && currentFiles.length > 0) {
                for (File file : currentFiles) {
                    if (file.isDirectory()) {
                        // The recursive call adds into the same collect list, so its return value
                        // is not needed.
                        collectLogFiles(file.getAbsolutePath(), collect);
                    } else {
                        if (file.getAbsolutePath().endsWith(".xlog")) {
                            collect.add(file);
                        } else if (file.getAbsolutePath().endsWith("log.txt")
                                && FileUtils.getFileName(file.getAbsolutePath()).startsWith(DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                            collect.add(file);
                        }
                    }
                }
            }
        }
        return collect;
    }

    public static String getProcessName() {
        return DeviceUtils.getProcessCmdline(android.os.Process.myPid());
    }

    static Context appContext;

    public static void init(Context context) {
        // processName must be set before setupLogger runs, because isMainProcess compares it with
        // the package name.
        processName = getProcessName();
        appContext = context;
        setupLogger();
    }

    private static void setupLogger() {
        try {
            // Each non-main process gets a subdirectory named after its command line, under both
            // the logs path and the xlog cache, so processes do not share a directory; the main
            // process uses /logs and xlog/.
            if (!isMainProcess()) {
                LogWriter.logDir = String.format("/logs/%s", getProcessName());
                LogWriter.processName = getProcessName();
            } else {
                LogWriter.logDir = "/logs";
            }
            LogWriter.rootDir = appContext.getFilesDir() != null ? appContext.getFilesDir().getAbsolutePath() : Environment.getExternalStorageState();
            String processCache = !isMainProcess() ? "xlog/" + processName : "xlog/";
            LogWriter.cacheDir = appContext.getFilesDir() + File.separator + processCache;
            LogWriter.setRootDir(LogWriter.rootDir);
            LogWriter.setLogDir(LogWriter.logDir);
            LogUtils.setLogEnable(true);
            LogUtils.i(TAG, String.format("log:%s,cache:%s", LogWriter.rootDir + LogWriter.logDir, LogWriter.cacheDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isMainProcess() {
        // An empty or null process name counts as a non-main process.
        return !TextUtils.isEmpty(processName) && appContext.getPackageName().equals(processName);
    }

    /**
     * Writes LogWriter.enabled directly; this is a separate switch from the LogUtils.setLogEnable
     * call made in setupLogger.
     */
    public static void setEnable(boolean enable) {
        LogWriter.enabled = enable;
    }
}
