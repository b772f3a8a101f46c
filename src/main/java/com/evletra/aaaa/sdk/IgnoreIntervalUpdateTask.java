/*
 * Runs an update check on a thread, using the checker's own context.
 */
package com.evletra.aaaa.sdk;

class IgnoreIntervalUpdateTask implements Runnable {
	final VersionChecker checker;

	IgnoreIntervalUpdateTask(VersionChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run() {
		checker.checkUpdate(checker.mContext);
	}
}
