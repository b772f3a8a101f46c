package tk.ixvelin.cleancache;

import android.content.DialogInterface;

/**
 * Empty handler; the button only closes the dialog.
 */
class CancelDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    CancelDialogListener(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
