/*
 * Confirm button of the widget setup screen: returns RESULT_OK with the widget id, starts
 * ClearService with the widget start action when the one-tap toggle was used, and closes the
 * screen.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class WidgetConfirmClickListener
    implements android.view.View.OnClickListener
{

    final WidgetSettingActivity activity;

    WidgetConfirmClickListener(WidgetSettingActivity widgetSettingActivity)
    {
        activity = widgetSettingActivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        // The widget id must come back with RESULT_OK, or the host discards the new widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, intent);
        // WidgetToggleClickListener sets oneTapSelected on any press, in either direction, so the
        // service starts whenever the toggle was touched.
        if(activity.oneTapSelected)
        {
            Intent serviceIntent = new Intent("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE");
            serviceIntent.setClass(activity, ClearService.class);
            activity.startService(serviceIntent);
        }
        activity.finish();
    }
}
