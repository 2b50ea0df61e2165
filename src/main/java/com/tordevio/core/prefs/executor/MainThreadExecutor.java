/*
 * Static helpers for posting work. execute and schedule drop null tasks and forward the rest to
 * the ExecutorCenter pool, so they run on pool threads. runOnMainThread and postDelayed use a
 * Handler bound to the main Looper.
 */
package com.tordevio.core.prefs.executor;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.prefs.executor.impl.NamedTask;

/**
 * 主线程执行器
 */
public class MainThreadExecutor {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int counter = 0;

    public static void execute(NamedTask task) {
        if (task == null) {
            return;
        }
        ExecutorCenter.getInstance().execute(task);
    }

    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        ExecutorCenter.getInstance().execute(task);
    }

    public static void schedule(NamedTask task, long delayMillis) {
        if (task == null) {
            return;
        }
        ExecutorCenter.getInstance().schedule(task, delayMillis);
    }

    public static void schedule(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        ExecutorCenter.getInstance().schedule(task, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // On the main thread the runnable runs synchronously and finishes before this call
        // returns; from any other thread it is queued and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // The delay is in milliseconds, and the runnable always goes through the Handler queue,
        // even when called on the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
