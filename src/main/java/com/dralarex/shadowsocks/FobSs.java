/*
 * Loads two native libraries when the class is first used and holds process-wide settings. init
 * stores the context and two classes, and writes the data and native-library directories into
 * Constants.Path. It then sends the FastTaskReceiver broadcast after 500 ms.
 */
package com.dralarex.shadowsocks;

import android.content.Context;

import com.tordevio.core.prefs.executor.MainThreadExecutor;

public class FobSs {
    static{
        java.lang.System.loadLibrary("ss-init");
        java.lang.System.loadLibrary("gojni");
    }
    public static Context sContext = null;
    public static Class<?> sMainCls = null;
    public static Class<?> sBootCls = null;

    /**
     * Each call overwrites the earlier values, and the static fields stay null until it runs.
     */
    public static void init(final Context context , Class<?> main, Class<?> boot){
        sContext = context;
        sMainCls = main;
        sBootCls = boot;
        Constants.Path.BASE = context.getApplicationInfo().dataDir;
        Constants.Path.EXE = context.getApplicationInfo().nativeLibraryDir;
        MainThreadExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                FastTaskReceiver.startToolsProcess(context);
            }
        } , 500L);
    }
}
