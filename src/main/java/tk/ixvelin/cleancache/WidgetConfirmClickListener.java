package tk.ixvelin.cleancache;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class WidgetConfirmClickListener
    implements android.view.View.OnClickListener
{

    final WidgetSettingActivity activity;

    WidgetConfirmClickListener(WidgetSettingActivity widgetsettingactivity)
    {
        activity = widgetsettingactivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        // The widget id must come back with RESULT_OK, or the host discards the new widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, intent);
        // The service is started only if the one-tap toggle was touched on this screen.
        if(activity.oneTapSelected)
        {
            Intent intent1 = new Intent("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE");
            intent1.setClass(activity, ClearService.class);
            activity.startService(intent1);
        }
        activity.finish();
    }
}
