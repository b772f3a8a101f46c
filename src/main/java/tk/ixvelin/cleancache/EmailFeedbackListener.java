package tk.ixvelin.cleancache;

import android.content.DialogInterface;

/**
 * Opens a prefilled feedback email. If no mail app exists, nothing happens.
 */
class EmailFeedbackListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    EmailFeedbackListener(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        AppUtils.sendFeedbackEmail(activity);
    }
}
