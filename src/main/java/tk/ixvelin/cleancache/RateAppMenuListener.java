/*
 * Menu handler that opens this app's store page through openOwnStorePage; launch failures are
 * swallowed there, so a click can do nothing.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class RateAppMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    RateAppMenuListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppUtils.openOwnStorePage(activity);
    }
}
