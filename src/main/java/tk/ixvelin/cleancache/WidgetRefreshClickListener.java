/*
 * Click handler on the widget settings screen that calls EulaHelper.showEula with the activity and
 * true.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class WidgetRefreshClickListener
    implements android.view.View.OnClickListener
{

    final WidgetSettingActivity activity;

    WidgetRefreshClickListener(WidgetSettingActivity widgetSettingActivity)
    {
        activity = widgetSettingActivity;
    }

    @Override
    public void onClick(View view)
    {
        EulaHelper.showEula(activity, true);
    }
}
