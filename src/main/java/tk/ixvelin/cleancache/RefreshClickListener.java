/*
 * Click handler that calls the activity's refresh method on each press, holding only the activity
 * it was built with.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class RefreshClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    RefreshClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.refresh();
    }
}
