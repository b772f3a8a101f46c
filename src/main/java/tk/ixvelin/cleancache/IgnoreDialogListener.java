/*
 * Dialog button handler whose onClick is empty, leaving the platform to dismiss the dialog on
 * click.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class IgnoreDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    IgnoreDialogListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
