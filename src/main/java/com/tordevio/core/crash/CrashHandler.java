/*
 * Installs a process-wide handler for uncaught exceptions that records the crash, logs diagnostics
 * and releases logs before passing the exception on. The reporter keeps whichever default handler
 * exists when it is constructed and ends each crash by delegating to it. The diagnostics list
 * running process names and the current activity from ActivityStack.
 */
package com.tordevio.core.crash;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.tordevio.core.FobApp;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogManager;
import com.tordevio.core.log.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CrashHandler {
    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    private static class CrashReporter implements Thread.UncaughtExceptionHandler {
        private final String tag = "MyUEH";
        private Thread.UncaughtExceptionHandler defaultHandler;

        public CrashReporter() {
            // Runs inside install before setDefaultUncaughtExceptionHandler, so this stores the
            // handler being replaced rather than this reporter.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        private void logDiagnostics() {
            ActivityManager activityManager = (ActivityManager) FobApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> apps = null;
                apps = activityManager.getRunningAppProcesses();

                if (apps != null && !apps.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo app : apps) {
                        LogUtils.i(tag, app.processName);
                    }
                }
            }

            Activity top = ActivityStack.getInstance().getCurrentActivity();
            if (top != null) {
                LogUtils.e("Exception occur currentActivity is == " + top.getClass().getSimpleName());
            }
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Written before any other step, so the flag is already stored if a later diagnostic
            // step throws.
            CrashState.setLastCrash(true);
            if (e != null) {
                logDiagnostics();
                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                LogUtils.uncaughtException(e);
            }
            // Runs even for a null throwable, so logs are released before control passes to the
            // previous handler.
            LogManager.releaseLogs();

            // Hand over to the previously installed handler.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
