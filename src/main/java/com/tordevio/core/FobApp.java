/*
 * Base Application that each app subclasses to supply its name and id. onCreate publishes the
 * context and those values through static fields, then sets up crash handling, activity tracking,
 * logging and device info. Lifecycle callbacks feed the shared ActivityStack: create and destroy
 * add and remove entries, start and stop move a counter, and resume and pause set and clear the
 * current activity. The static fields stay null or empty until onCreate runs.
 */
package com.tordevio.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.crash.CrashHandler;
import com.tordevio.core.device.DeviceInfo;
import com.tordevio.core.log.LogManager;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.SharedPrefsUtil;

public abstract class FobApp extends Application {
    /**
     * Set to this Application in onCreate and read by getAppContext and isMainProcess.
     */
    public static Context appContext;
    public static String appName = "";
    public static String appId;
    private final String tag;

    public FobApp() {
        tag = getClass().getSimpleName();
    }

    /**
     * Provided by the subclass; stored in {@link #appName} on create.
     *
     * @return app name
     */
    protected abstract String loadAppName();

    /**
     * Provided by the subclass; stored in {@link #appId} on create.
     *
     * @return app id
     */
    protected abstract String loadAppId();

    public static Context getAppContext() {
        return appContext;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().addActivity(activity);
                LogUtils.i(tag, "onCreate = %s", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.i(tag, "onStarted = %s", activity.getClass().getSimpleName());
                // Each start is matched by a decrement in onActivityStopped, which never goes
                // below zero.
                ActivityStack.getInstance().incrementStartCount();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.i(tag, "onResumed = %s", activity.getClass().getSimpleName());
                ActivityStack.getInstance().setCurrent(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtils.i(tag, "onPaused = %s", activity.getClass().getSimpleName());
                // Clears only when the paused activity is still the recorded one, so a late pause
                // of an older activity does not wipe a newer resumed one.
                ActivityStack.getInstance().clearCurrent(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityStack.getInstance().decrementStartCount();
                LogUtils.i(tag, "onStop = %s", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().removeActivity(activity);
                LogUtils.i(tag, "onDestroy = %s", activity.getClass().getSimpleName());
            }
        });
    }

    protected boolean isMainProcess() {
        // The main process's command line equals the package name, while other processes carry a
        // different name. This needs appContext to be assigned first.
        return DeviceUtils.getProcessCmdline(android.os.Process.myPid()).equals(appContext.getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before isMainProcess, which reads appContext.
        appContext = this;
        appName = loadAppName();
        appId = loadAppId();
        // Runs before CrashHandler.install and the rest of setup, so later preference reads and
        // writes, such as the crash flag, use this process's file.
        if (!isMainProcess()) {
            // 其他子进程的持久化 key 分开, 每个子进程的key都要分开
            SharedPrefsUtil.setShareFileName("share_" + DeviceUtils.getProcessCmdline(android.os.Process.myPid()));
        }

        CrashHandler.install();
        registerLifecycleCallbacks();
        LogManager.init(this);
        DeviceInfo.getInstance().init(this);
    }

    // Exceptions from unbindService are only logged
    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            super.unbindService(conn);
        } catch (Exception e) {
            LogUtils.e("unbindService but throw Exception => " + e);
        }
    }

}
