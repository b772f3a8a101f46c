/*
 * When the notification bar checkbox preference is clicked, saves its current checked state
 * through SettingActivity.setNotificationBar. Returning true marks the click as handled.
 */
package tk.ixvelin.cleancache;

import android.preference.Preference;

class CheckboxTogglePreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	
	CheckboxTogglePreferenceListener(SettingActivity act) {
		activity = act;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SettingActivity.setNotificationBar(activity, activity.notificationBarPref.isChecked());
		return true;
	}

}
