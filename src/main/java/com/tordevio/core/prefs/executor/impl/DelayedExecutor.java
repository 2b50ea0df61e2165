/*
 * Executor that can also run a command after a delay, either discarding or returning its Future.
 */
package com.tordevio.core.prefs.executor.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface DelayedExecutor extends Executor {

    void schedule(Runnable command, long delay);

    Future scheduleFuture(Runnable command, long delay);
}
