/*
 * Adapts a ScheduledExecutorService to DelayedExecutor, reading every delay as milliseconds.
 * schedule drops the resulting future, while scheduleFuture returns it so the caller can cancel or
 * wait.
 */
package com.tordevio.core.prefs.executor.impl;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorWrapper implements DelayedExecutor {
	private ScheduledExecutorService delegate;

	public ScheduledExecutorWrapper(ScheduledExecutorService delegate) {
		// Rejects a null delegate at construction, so later calls need no null check.
		if (delegate == null) {
			throw new NullPointerException("ScheduledThreadPoolExecutor may not be null");
		}
		this.delegate = delegate;
	}

	@Override
	public void schedule(Runnable command, long delay) {
		delegate.schedule(command, delay, TimeUnit.MILLISECONDS);
	}

	@Override
	public Future scheduleFuture(Runnable command, long delay) {
		return delegate.schedule(command, delay, TimeUnit.MILLISECONDS);
	}

	@Override
	public void execute(@NonNull Runnable command) {
		delegate.execute(command);
	}
}
