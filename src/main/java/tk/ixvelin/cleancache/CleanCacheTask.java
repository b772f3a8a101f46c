/*
 * AsyncTask that shows a wait dialog on the UI thread, runs prepareClean and clearAllCache on a
 * worker thread, then dismisses the dialog and posts message 0x10000a to the activity's handler.
 * progressDialog is assigned only in onPreExecute, which AsyncTask runs before onPostExecute.
 */
package tk.ixvelin.cleancache;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class CleanCacheTask extends AsyncTask
{

    final CleanerActivity activity;
    private ProgressDialog progressDialog;

    CleanCacheTask(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return runCleanup((Void[])params);
    }

    protected Long runCleanup(Void params[])
    {
        activity.prepareClean();
        CleanerActivity.clearAllCache(activity);
        // The returned 0 is not read by onCleanupDone.
        return Long.valueOf(0L);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        onCleanupDone((Long)result);
    }

    protected void onCleanupDone(Long result)
    {
        try
        {
            // Any exception from checking or dismissing the dialog is ignored, so the completion
            // message is still sent.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch(Exception exception) { }
        activity.handler.sendEmptyMessage(0x10000a);
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait_title), activity.getString(R.string.wait_msg));
    }
}
