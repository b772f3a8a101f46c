/*
 * Dialog button handler with an empty onClick, so a click leaves only the dialog's default
 * dismissal.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class CancelDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    CancelDialogListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
