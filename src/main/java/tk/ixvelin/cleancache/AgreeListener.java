/*
 * Handles the EULA dialog's Agree button. It first stores acceptance in the given preferences
 * through EulaHelper.acceptEula, then calls onAccepted only if the hosting activity implements
 * EulaCallback, so that activity can continue.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class AgreeListener implements DialogInterface.OnClickListener {
	private final SharedPreferences preferences;
	private final Activity activity;

	AgreeListener(SharedPreferences preferences, Activity activity) {
		this.preferences = preferences;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.acceptEula(preferences);
		
		if (activity instanceof EulaCallback) {
			EulaCallback callback = (EulaCallback) activity;
			callback.onAccepted();
		}
	}
}
