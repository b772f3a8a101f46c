package tk.ixvelin.cleancache;

import android.content.DialogInterface;

/**
 * The button opens this app's own store page, using the handler's activity.
 */
class RateAppDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerHandler host;

    RateAppDialogListener(CleanerHandler cleanerhandler)
    {
        host = cleanerhandler;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        AppUtils.openOwnStorePage(host.activity);
    }
}
