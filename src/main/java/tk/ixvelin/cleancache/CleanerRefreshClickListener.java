/*
 * Click handler that forwards each press to the activity's refreshCleaner method, holding only the
 * activity reference.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class CleanerRefreshClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    CleanerRefreshClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.refreshCleaner();
    }
}
