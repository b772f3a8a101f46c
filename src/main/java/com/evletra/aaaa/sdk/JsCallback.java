/*
 * Bridge object given to the featured page's JavaScript; it forwards install checks and link
 * opening to its FeatureListActivity.
 */
package com.evletra.aaaa.sdk;

class JsCallback {
	final FeatureListActivity activity;

	JsCallback(FeatureListActivity featureListActivity) {
		this.activity = featureListActivity;
	}

	public boolean isAppInstalled(String packageName) {
		return activity.checkAppInstalled(packageName);
	}

	public void openLink(String openLink, String fallbackLink) {
		activity.openURL(openLink, fallbackLink);
	}
}
