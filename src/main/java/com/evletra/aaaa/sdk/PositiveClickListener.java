package com.evletra.aaaa.sdk;

/**
 * The plain dialog's positive button: the same as a tap on the promotion image.
 */
class PositiveClickListener extends IconClickListener {
	PositiveClickListener(RecommendAppActivity activity, String url) {
		super(activity, url);
	}
}
