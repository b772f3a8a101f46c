/*
 * Runs a version check on a background thread while a cancellable progress dialog is shown, then
 * reports the outcome to the listener. onPreExecute creates the dialog, doInBackground runs the
 * check and stores the result in a field, and onPostExecute reads that field to pass either the
 * update data or a no-update notice.
 */
package com.evletra.aaaa.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private VersionChecker mVersionChecker;
	private CheckerResult mResult;
	private CheckerEventListener listener;
	
	private String dialogTitle;
	private String dialogContent;
	private DialogInterface.OnCancelListener cancelListener;

	public CheckUpdateTask(Context context, CheckerEventListener listener, String dialogTitle, String dialogContent) {
		super();
		this.mContext = context;
		this.mVersionChecker = new VersionChecker(context, listener, false);
		this.listener = listener;
		this.cancelListener = new UpdateCancelListener(this);
		
		this.dialogTitle = dialogTitle;
		this.dialogContent = dialogContent;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// mResult is written here on the worker thread and read in onPostExecute; AsyncTask runs
		// the two in that order.
		mResult = mVersionChecker.checkUpdateWithdata();
		if(mResult.needUpdate){
			return 1;
		}else{
			return 0;
		}
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// the dialog's window went with its activity (closed or rotated): nothing is left to dismiss or show
		if (mProgressDialog.getWindow().getDecorView().getParent() == null) {
			return;
		}
		mProgressDialog.dismiss();
		// 1 is what doInBackground returns when needUpdate is set, so the JSON is passed on only
		// in that case.
		if (result == 1) {
			this.listener.hasUpdate(mResult.js);
		} else {
			listener.noUpdateNotification();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is indeterminate and cancelable, so pressing back calls cancelListener
		// instead of just closing it.
		mProgressDialog = ProgressDialog.show(mContext, dialogTitle, dialogContent, true, true, cancelListener);
	}

}
