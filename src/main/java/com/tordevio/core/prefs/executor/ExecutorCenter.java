/*
 * Runs background work on one shared scheduled pool of CPU_COUNT + 1 threads, which the private
 * constructor creates when getInstance first builds the singleton. Each execute, schedule or
 * submitDelayed call drops a null task with a warning. Any other task goes to that pool, with
 * NamedTask instances first wrapped so slow runs are logged under their name.
 */
package com.tordevio.core.prefs.executor;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.impl.DelayedExecutor;
import com.tordevio.core.prefs.executor.impl.ExecutorFactory;
import com.tordevio.core.prefs.executor.impl.NamedTask;

import java.util.concurrent.Future;

/**
 * 全局的executor入口
 */
public class ExecutorCenter {
	private static final String TAG = "ExecutorCenter";
	/**
	 * Static, but assigned only by the constructor, so it stays null until getInstance has run
	 * once.
	 */
	private static DelayedExecutor executor;
	private static final int SLOW_MS = 2000;
	private static final int VERY_SLOW_MS = 10000;
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static ExecutorCenter instance = null;

	private ExecutorCenter() {
		LogUtils.i(TAG, "CPU_COUNT = " + (CPU_COUNT + 1));
		executor = ExecutorFactory.newScheduledExecutor("self-executor", CPU_COUNT + 1);
	}

	private boolean isInvalid(Runnable runnable) {
		if (runnable == null) {
			LogUtils.w(TAG, "runnable null!!!!");
			return true;
		}
		return false;
	}

	public static ExecutorCenter getInstance() {
		if (instance == null) {
			synchronized (ExecutorCenter.class) {
				if (instance == null) {
					instance = new ExecutorCenter();
				}
			}
		}
		return instance;
	}

	/**
	 * Times only the task's own run, not its queue or delay time. A 3500 ms run exceeds SLOW_MS
	 * but not VERY_SLOW_MS and logs the plain warning. A 12000 ms run logs the prefixed one. A
	 * silent task, or a run that throws, logs nothing.
	 */
	private Runnable wrapTask(NamedTask task) {
		return () -> {
			long begin = System.currentTimeMillis();
			task.run();
			if (!task.isSilent()) {
				long interval = System.currentTimeMillis() - begin;
				if (interval > VERY_SLOW_MS) {
					LogUtils.w("ExecutorCenter", "[ExecutorCenter] 耗时：run = %s, useTime = %d", task.getName(), interval);
				} else if (interval > SLOW_MS) {
					LogUtils.w("ExecutorCenter", "耗时：run = %s, useTime = %d", task.getName(), interval);
				}
			}
		};
	}
	
	public DelayedExecutor getExecutor(String scheduleName) {
		return executor;
	}

	public void execute(NamedTask task) {
		if (isInvalid(task)) return;
		executor.execute(wrapTask(task));
	}

	public void execute(Runnable runnable) {
		if (isInvalid(runnable)) return;
		executor.execute(runnable);
	}

	public void schedule(NamedTask task, long delayMillis) {
		if (isInvalid(task)) return;
		executor.schedule(wrapTask(task), delayMillis);
	}

	public void schedule(Runnable runnable, long delayMillis) {
		if (isInvalid(runnable)) return;
		executor.schedule(runnable, delayMillis);
	}


	/**
	 * Returns null instead of a Future for a null task, so callers must check before cancelling or
	 * waiting.
	 */
	public Future submitDelayed(NamedTask task, long delayMillis) {
		if (isInvalid(task)) return null;
		return executor.scheduleFuture(wrapTask(task), delayMillis);
	}
	
}
