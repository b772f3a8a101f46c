/*
 * Dialog button handler with an empty onClick; clicking only triggers the dialog's default
 * dismissal.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerHandler host;

    DialogCancelListener(CleanerHandler cleanerHandler)
    {
        host = cleanerHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
