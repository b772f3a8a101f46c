/*
 * Handles a tap on an app row by opening that app's system settings page through AppUtils, then
 * scheduling a follow-up message to the activity's handler.
 */
package tk.ixvelin.cleancache;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final CleanerActivity activity;

    AppItemClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Map map = (Map)activity.adapter.getItem(position);
        AppUtils.openAppSettings(activity, (String)map.get("AppPackageName"));
        // Message 0x10000e is posted 800 ms later, after the settings launch has been requested.
        activity.handler.sendEmptyMessageDelayed(0x10000e, 800L);
    }
}
