/*
 * Flips the saved one-tap clear setting, then reads it back to set the button image and the text
 * colors of both labels to the selected or unselected look.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class WidgetToggleClickListener
    implements android.view.View.OnClickListener
{

    final WidgetSettingActivity activity;

    WidgetToggleClickListener(WidgetSettingActivity widgetSettingActivity)
    {
        activity = widgetSettingActivity;
    }

    @Override
    public void onClick(View view)
    {
        SettingActivity.toggleOneTapClear(activity);
        // Reading the value back after toggling keeps the UI matching what was actually stored.
        if(!SettingActivity.isOneTapClear(activity))
        {
            activity.selectButton.setImageResource(R.drawable.app_manager_unselected);
            activity.oneTapDescText.setTextColor(0xff656565);
            activity.oneTapTitleText.setTextColor(0xff656565);
        } else
        {
            activity.selectButton.setImageResource(R.drawable.app_manager_selected);
            activity.oneTapDescText.setTextColor(0xffea8d1e);
            activity.oneTapTitleText.setTextColor(0xffffffff);
        }
        // Set true on every press regardless of the new state, so WidgetConfirmClickListener
        // starts the service if the toggle was touched at all.
        activity.oneTapSelected = true;
    }
}
