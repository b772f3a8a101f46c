/*
 * Click handler that finishes the NotificationProxyActivity it was built with.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
	final NotificationProxyActivity activity;
	
	CloseActivityListener(NotificationProxyActivity npa) {
		activity = npa;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
