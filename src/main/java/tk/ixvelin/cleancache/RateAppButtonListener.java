/*
 * Dialog button handler that opens this app's own page at the address from getStoreUrl, doing
 * nothing visible if no activity can show it.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class RateAppButtonListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    RateAppButtonListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppUtils.openOwnStorePage(activity);
    }
}
