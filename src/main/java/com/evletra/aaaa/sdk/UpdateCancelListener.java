/*
 * Cancels the update check task when its dialog is cancelled, interrupting the task if it is
 * running.
 */
package com.evletra.aaaa.sdk;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final CheckUpdateTask task;

	UpdateCancelListener(CheckUpdateTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// true allows the running thread to be interrupted.
		task.cancel(true);
	}
}
