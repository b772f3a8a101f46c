/*
 * Runs the update check on a thread. With needRecommend it also fetches up to requestAppMax
 * recommendations. Afterwards, when a list of packages was given, it checks those as well. It
 * reports the packages that are behind to the checker's listener.
 */
package com.evletra.aaaa.sdk;

import java.util.List;

class UpdateCheckTask implements Runnable {
	final VersionChecker checker;
	private final boolean needRecommend;
	private final int requestAppMax;
	private final List updatePackages;

	UpdateCheckTask(VersionChecker checker, boolean needRecommend, int requestAppMax,
			List updatePackages) {
		this.checker = checker;
		this.needRecommend = needRecommend;
		this.requestAppMax = requestAppMax;
		this.updatePackages = updatePackages;
	}

	@Override
	public void run() {
		if (needRecommend) {
			// requestAppMax is used only on this path.
			checker.checkUpdateAndRecommend(checker.mContext, requestAppMax);
		} else {
			checker.checkUpdate(checker.mContext);
		}
		// A null list skips the package check entirely.
		if (updatePackages != null) {
			List pkgs = checker.checkCustomPackagesUpdate(updatePackages);
			// The listener is called only when at least one package is behind and a listener is
			// set.
			if (!pkgs.isEmpty() && checker.listener != null) {
				checker.listener.onPkgUpdateNotifcation(pkgs);
			}
		}
	}
}
