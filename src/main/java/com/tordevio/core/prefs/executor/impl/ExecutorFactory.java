/*
 * Builds thread pools: a lazily created shared ThreadPoolExecutor, and new scheduled pools wrapped
 * as DelayedExecutor. Both name their threads with atomic counters so names stay unique.
 */
package com.tordevio.core.prefs.executor.impl;

import com.tordevio.core.log.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory {
	private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	private final static int CORE_POOL_SIZE = CPU_COUNT + 1;

	private final static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

	private final static int KEEP_ALIVE_SECONDS = 10;

	private static Executor sharedExecutor;
	
	public static synchronized Executor getSharedExecutor() {
		if (sharedExecutor == null) {
			LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
			ThreadFactory threadFactory = new ThreadFactory() {
				private final AtomicInteger threadCounter = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable runnable) {
					return new Thread(runnable, "PingTask #" + threadCounter.getAndIncrement());
				}
			};
			// With 4 CPUs the pool keeps 5 core threads and grows toward 9 only after the 128-slot
			// queue is full. Once 9 threads are busy and the queue is full, the oldest queued task
			// is silently discarded to admit the new one. Idle threads above 5 exit after 10
			// seconds.
			sharedExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
					workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return sharedExecutor;
	}
	
	public static DelayedExecutor newScheduledExecutor(String name, int coreSize) {
		ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(coreSize, new NamedThreadFactory(name)) {
			@Override
			protected void afterExecute(Runnable runnable, Throwable t) {
				super.afterExecute(runnable, t);
				
				if (t != null) {
					LogUtils.e("Executor Throwable = >" + t);
				}
			}
		};
		return new ScheduledExecutorWrapper(scheduledExecutor);
	}
	
	private static class NamedThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolCounter = new AtomicInteger(1);
		private final AtomicInteger threadCounter = new AtomicInteger(1);
		private final String prefix;

		NamedThreadFactory(String name) {
			// poolCounter is shared by all factories. The first pool named self-executor gets
			// threads self-executor1-thread-1, self-executor1-thread-2 and so on; a second pool
			// with the same name uses the prefix self-executor2.
			prefix = name + poolCounter.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, prefix + threadCounter.getAndIncrement());
		}
	}
}
