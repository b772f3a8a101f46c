/*
 * Maps three alarm broadcast actions onto ClearService start requests: the repeating alarm becomes
 * a full cache clear, the threshold alarm becomes a size check, and the widget alarm becomes a
 * widget refresh. Any other action is ignored.
 */
package tk.ixvelin.cleancache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals("AlarmRepeating")) {
         ClearService.startClearAction(context, "ClearAllCache");
      } else if (action.equals("AlarmThresholdClean")) {
         ClearService.startClearAction(context, "AlarmThresholdCheck");
      } else if (action.equals("AlarmRefreshWidget")) {
         ClearService.startClearAction(context,
               "tk.ixvelin.cleancache.ACTION_STARTWIDGET_BY_ALARM");
      }
   }
}
