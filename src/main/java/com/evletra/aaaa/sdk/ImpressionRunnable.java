/*
 * Requests one URL through DataCollector, as a Runnable for a background thread.
 */
package com.evletra.aaaa.sdk;

class ImpressionRunnable implements Runnable {
	private final String url;

	ImpressionRunnable(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		DataCollector.visitUrl(url);
	}
}
