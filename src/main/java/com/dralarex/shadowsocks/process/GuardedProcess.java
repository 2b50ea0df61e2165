/*
 * Starts one native helper from a command list with stderr merged into stdout. A daemon thread
 * named after the helper logs each output line and then waits for the exit code. An exit that
 * destroy did not cause is passed to the subclass's onExit. A failure to start is reported only
 * through changeProcess.
 */
package com.dralarex.shadowsocks.process;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs one native helper as a child process and watches it on its own thread; a start failure is
 * reported as "error:", an exit that destroy did not cause goes to onExit.
 */
abstract class GuardedProcess {
    private final String name;
    /**
     * Written by start and read by isAlive and destroy from other threads, hence volatile and
     * copied into a local before use.
     */
    private volatile Process process;
    /**
     * Set once by destroy and never cleared. After that, this instance reports no further exits,
     * even from a later start.
     */
    private volatile boolean destroyed;

    GuardedProcess(String name) {
        this.name = name;
    }

    /** What an exit that nobody asked for means for this helper. */
    abstract void onExit(SsCallback callback, int code);

    void start(final List<String> cmd, final SsCallback callback) {
        LogUtils.i(name + " cmd => " + cmd);
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            LogUtils.e(name + " start failed => " + e);
            // The message starts with "error:", while the subclasses' onExit messages start with
            // "retry:".
            if (callback != null) callback.changeProcess("error:" + name + " start failed => " + e.getMessage());
            return;
        }
        final Process p = process;
        Thread guard = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading until end of stream keeps the child from blocking on a full output pipe.
                // Only after the pipe closes does waitFor run.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        LogUtils.d(name + " => " + line);
                    }
                } catch (IOException ignored) {
                }
                try {
                    int code = p.waitFor();
                    LogUtils.w(name + " exit code = " + code);
                    // A destroy that lands between the exit and this check still suppresses
                    // onExit.
                    if (!destroyed && callback != null) onExit(callback, code);
                } catch (InterruptedException ignored) {
                }
            }
        }, name);
        // As a daemon thread, the guard never keeps the process alive on its own.
        guard.setDaemon(true);
        guard.start();
    }

    public boolean isAlive() {
        Process p = process;
        return p != null && p.isAlive();
    }

    public void destroy() {
        destroyed = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }
}
