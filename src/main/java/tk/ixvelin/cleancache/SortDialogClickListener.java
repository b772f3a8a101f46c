/*
 * Applies a sort choice: the chosen item index is sent as SORT_TYPE in message 0x100001 to the
 * activity's handler, the dialog is dismissed, and the same index is saved as the default sort
 * type.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class SortDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final CleanerActivity activity;

    SortDialogClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Message message = activity.handler.obtainMessage(0x100001);
        Bundle bundle = new Bundle();
        bundle.putInt("SORT_TYPE", which);
        message.setData(bundle);
        // sendToTarget only queues the message, so the resort runs after this click returns, when
        // the setting is already stored.
        message.sendToTarget();
        dialog.dismiss();
        SettingActivity.setDefaultSortType(activity, which);
    }
}
