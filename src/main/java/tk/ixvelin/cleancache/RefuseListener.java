/*
 * Refuse button of the EULA dialog: stores false for eula.accepted and finishes the activity, the
 * same path as cancelling.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.content.DialogInterface;

class RefuseListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	RefuseListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.refuseEula(activity);
	}
}
