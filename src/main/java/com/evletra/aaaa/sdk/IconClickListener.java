/*
 * Handles a tap on a recommendation: opens the click URL through the activity, then finishes that
 * activity.
 */
package com.evletra.aaaa.sdk;

import android.view.View;

/**
 * Opens the click URL, then closes the recommendation.
 */
class IconClickListener implements View.OnClickListener {
	final RecommendAppActivity activity;
	private final String url;

	IconClickListener(RecommendAppActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// The URL is opened before finish, while the activity can still start another screen.
		activity.openURL(url);
		activity.finish();
	}
}
