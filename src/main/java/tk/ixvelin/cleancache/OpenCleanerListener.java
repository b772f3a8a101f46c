/*
 * Opens CleanerActivity from the notification proxy screen, then finishes that screen so Back does
 * not return to it.
 */
package tk.ixvelin.cleancache;

import android.content.Intent;
import android.view.View;

class OpenCleanerListener implements View.OnClickListener {
	final NotificationProxyActivity activity;
	
	OpenCleanerListener(NotificationProxyActivity npa) {
		activity = npa;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CleanerActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
