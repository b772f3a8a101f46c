/*
 * Dialog button handler with an empty onClick; clicking only triggers the dialog's default
 * dismissal.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerHandler host;

    DialogDismissListener(CleanerHandler cleanerHandler)
    {
        host = cleanerHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
