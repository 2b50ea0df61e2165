/*
 * Runnable carrying a name for ExecutorCenter's slow-run warnings, which a subclass can silence by
 * overriding isSilent.
 */
package com.tordevio.core.prefs.executor.impl;

import androidx.annotation.NonNull;

public abstract class NamedTask implements Runnable {
	@NonNull
	public abstract String getName();

	/**
	 * 返回true时不记录执行耗时的警告日志
	 */
	public boolean isSilent() {
		return false;
	}
}
