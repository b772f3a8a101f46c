/*
 * Same store-page launch as the other rate listeners, but reached through the CleanerHandler,
 * whose activity field supplies the Context.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class RateAppDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerHandler host;

    RateAppDialogListener(CleanerHandler cleanerHandler)
    {
        host = cleanerHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppUtils.openOwnStorePage(host.activity);
    }
}
