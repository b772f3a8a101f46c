/*
 * Shows a license dialog built from the EULA asset and records the answer as the boolean
 * eula.accepted in the private "eula" preferences. Agree stores true and notifies an EulaCallback
 * activity. Refuse and cancel both store false and finish the activity, so declining always closes
 * the screen.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaHelper {
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * Displays the EULA if necessary.
	 * 
	 * @param activity
	 *            The Activity to finish if the user declines the EULA.
	 * @param forceShow
	 *            Whether or not to show EULA anyway.
	 * @return Whether the user has agreed already.
	 */
	static boolean showEula(final Activity activity, boolean forceShow) {
		// With forceShow false, an earlier acceptance skips the dialog and returns true. Otherwise
		// the dialog is shown and false is returned at once, before the user answers.
		final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		if (preferences.getBoolean("eula.accepted", false) && !forceShow) {
			return true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("License");
		builder.setCancelable(true);
		builder.setPositiveButton("Agree", new AgreeListener(preferences, activity));
		builder.setNegativeButton("Refuse", new RefuseListener(activity));
		builder.setOnCancelListener(new CancelListener(activity));

		// A missing or unreadable asset gives an empty message rather than an error.
		CharSequence message = loadEulaText(activity);
		builder.setMessage(message);

		builder.create().show();
		return false;
	}
	
	/**
	 * 拒绝EULA并关闭Activity
	 */
	static void refuseEula(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		// commit writes synchronously, so the refusal is stored before the activity is finished.
		preferences.edit().putBoolean("eula.accepted", false).commit();
		activity.finish();
	}

	/**
	 * 接受EULA
	 */
	static void acceptEula(SharedPreferences preferences) {
		preferences.edit().putBoolean("eula.accepted", true).commit();
	}

	/**
	 * 从assets读取EULA内容
	 */
	private static CharSequence loadEulaText(Activity activity) {
		BufferedReader in = null;
		String eula = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
			String line;
			StringBuilder buffer = new StringBuilder();
			// Each line gets a trailing newline, so the text always ends with '\n' even if the
			// file does not.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			eula = buffer.toString();
		} catch (IOException e) {
			eula = "";
		} finally {
			// Runs on success and failure alike; in is still null if opening the asset failed.
			closeQuietly(in);
		}

		return eula;
	}
}
