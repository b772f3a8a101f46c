/*
 * Applies the notification preference when it is clicked. If notifications are enabled, it shows
 * the cleaner notification; otherwise it also unchecks auto startup and cancels the notification.
 */
package tk.ixvelin.cleancache;

import android.preference.Preference;

class ServiceTogglePreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	
	ServiceTogglePreferenceListener(SettingActivity act) {
		activity = act;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (SettingActivity.isShowNotification(activity)) {
			AppUtils.showCleanerNotification(activity);
		} else {
			activity.autoStartupPref.setChecked(false);
			AppUtils.cancelCleanerNotification(activity);
		}
		return false;
	}

}
