/*
 * Handles a tap on the recommendation's close button by finishing the RecommendAppActivity it was
 * built with.
 */
package com.evletra.aaaa.sdk;

import android.view.View;

/**
 * Closes the recommendation.
 */
class CloseClickListener implements View.OnClickListener {
	final RecommendAppActivity activity;

	CloseClickListener(RecommendAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
