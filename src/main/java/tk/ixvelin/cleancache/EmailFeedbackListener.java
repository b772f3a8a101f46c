/*
 * Dialog button handler that starts the feedback mail composer through AppUtils.sendFeedbackEmail,
 * which ignores failures such as no mail app.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;

class EmailFeedbackListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    EmailFeedbackListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppUtils.sendFeedbackEmail(activity);
    }
}
