/*
 * Eagerly created singleton holding one single-thread ExecutorService, so tasks submitted to it
 * run one at a time, in submission order, on one background thread.
 */
package com.tordevio.core.prefs.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程池
 */
public class SingleThreadHolder {

    private static SingleThreadHolder INSTANCE = new SingleThreadHolder();
    private ExecutorService executor;

    private SingleThreadHolder() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static SingleThreadHolder getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
