/*
 * Starts ClearService with the custom action ACTION_STARTWIDGETSERVICE when the preference is
 * clicked. Returning false lets the preference continue its default click handling.
 */
package tk.ixvelin.cleancache;

import android.content.Intent;
import android.preference.Preference;

class StartWidgetServiceListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	
	StartWidgetServiceListener(SettingActivity sa) {
		activity = sa;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		Intent intent = new Intent("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE");
        intent.setClass(activity, ClearService.class);
        activity.startService(intent);
		return false;
	}

}
