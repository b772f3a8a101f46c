/*
 * Click handler that sets the activity's forceRefresh flag and then calls refreshAppList, so the
 * flag is set before the reload begins.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class ForceRefreshClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    ForceRefreshClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.forceRefresh = true;
        activity.refreshAppList();
    }
}
