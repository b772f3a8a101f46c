/*
 * Treats cancelling the EULA dialog, for example with Back, as a refusal, which stores false and
 * finishes the activity.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;

	CancelListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		EulaHelper.refuseEula(activity);
	}
}
