/*
 * Starts the engine the way the app does and then points its executable and base paths at places
 * that work on the host JVM. The order matters: file logging is switched on before FobApp's
 * start-up, FobSs.init runs after it, and the paths are assigned last so they hold for everything
 * the tests run.
 */
package com.dralarex.shadowsocks;

import com.tordevio.core.FobApp;

/** FobApp with the engine set up the way the app does it (FobSs.init). */
public class EngineTestApp extends FobApp {
    @Override
    public void onCreate() {
        // A new process logs to files (BaseApp's static block, run by an earlier test, turns that
        // off); the go log goes into the log dir the first line creates.
        com.tordevio.core.log.LogWriter.enabled = true;
        super.onCreate();
        FobSs.init(this, null, null);
        // The stand-in tun2socks executable is built next to the JNI stand-ins.
        Constants.Path.EXE = java.lang.System.getProperty("java.library.path");
        // Robolectric's data dir is too long for a unix socket path (108 bytes).
        try {
            // Each app creation gets a fresh short directory, so files one test writes never show
            // up in the next. The IOException is rethrown unchecked because onCreate cannot
            // declare it.
            Constants.Path.BASE = java.nio.file.Files.createTempDirectory("ss").toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String loadAppName() {
        return "engine-test";
    }

    @Override
    protected String loadAppId() {
        return "1";
    }
}
