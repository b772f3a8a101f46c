/*
 * Saves the notification bar setting as soon as the box is clicked, with inverted meaning: a
 * checked box stores false and an unchecked box stores true.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class ToggleCheckListener implements View.OnClickListener {
	final NotificationProxyActivity activity;
	
	ToggleCheckListener(NotificationProxyActivity npa) {
		activity = npa;
	}

	@Override
	public void onClick(View v) {
		//点击复选框自动保存状态
		if (activity.saveCheckBox.isChecked()) {
			SettingActivity.setNotificationBar(activity, false);
		} else {
			SettingActivity.setNotificationBar(activity, true);
		}
	}

}
