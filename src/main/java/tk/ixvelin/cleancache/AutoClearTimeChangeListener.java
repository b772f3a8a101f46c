/*
 * Converts the chosen auto-clear preference value into whole seconds and passes it to
 * CleanerActivity.setAutoClearTime. Returning true lets the preference save the new value.
 */
package tk.ixvelin.cleancache;

import android.preference.Preference;

class AutoClearTimeChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	AutoClearTimeChangeListener(SettingActivity act) {
		activity = act;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int second = 0;
		
		try {
			// Any value that is not an integer string falls back to 0, including null, which
			// becomes "null".
			second = Integer.valueOf(newValue + "");
		} catch (Exception e) {
			second = 0;
		}
		
		CleanerActivity.setAutoClearTime(activity, second);
		
		return true;
	}

}
