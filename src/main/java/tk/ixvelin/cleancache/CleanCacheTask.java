package tk.ixvelin.cleancache;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows a wait dialog, clears all caches off the UI thread, then dismisses the dialog and notifies
 * the handler.
 */
class CleanCacheTask extends AsyncTask
{

    final CleanerActivity activity;
    private ProgressDialog progressDialog;

    CleanCacheTask(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return runCleanup((Void[])aobj);
    }

    protected Long runCleanup(Void avoid[])
    {
        activity.prepareClean();
        CleanerActivity.clearAllCache(activity);
        // The result is always 0; only completion matters.
        return Long.valueOf(0L);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onCleanupDone((Long)obj);
    }

    protected void onCleanupDone(Long long1)
    {
        // A failed dismissal is ignored, so the handler message is still sent.
        try
        {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch(Exception exception) { }
        activity.handler.sendEmptyMessage(0x10000a);
    }

    @Override
    protected void onPreExecute()
    {
        // onPreExecute runs on the UI thread before doInBackground, so the dialog exists when
        // onCleanupDone reads it.
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait_title), activity.getString(R.string.wait_msg));
    }
}
