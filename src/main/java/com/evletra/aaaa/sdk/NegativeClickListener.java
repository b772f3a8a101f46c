package com.evletra.aaaa.sdk;

/**
 * The plain dialog's negative button: the same as the promotion's close button.
 */
class NegativeClickListener extends CloseClickListener {
	NegativeClickListener(RecommendAppActivity activity) {
		super(activity);
	}
}
