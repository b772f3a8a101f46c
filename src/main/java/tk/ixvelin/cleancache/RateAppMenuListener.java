package tk.ixvelin.cleancache;

import android.content.DialogInterface;

/**
 * Menu entry that opens this app's store page; AppUtils swallows any failure.
 */
class RateAppMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    RateAppMenuListener(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        AppUtils.openOwnStorePage(activity);
    }
}
