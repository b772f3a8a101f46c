/*
 * On a long press of an app row, stores that row's map in the activity's selectedApp field and
 * shows a dialog titled with the app's name and icon; the item list and its handler depend on the
 * store flag in AppFlags.
 */
package tk.ixvelin.cleancache;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemLongClickListener
    implements android.widget.AdapterView.OnItemLongClickListener
{

    final CleanerActivity activity;

    AppItemLongClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // selectedApp must be set before the dialog appears, because both menu listeners read it
        // when an item is chosen.
        activity.selectedApp = (Map)activity.adapter.getItem(position);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        // The icon is rescaled to a square of the platform's app icon size, so icons of any source
        // size show at one size.
        int iconSize = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        builder.setIcon(AppUtils.toScaledDrawable((Drawable)activity.selectedApp.get("AppIcon"), iconSize, iconSize));
        builder.setTitle((String)activity.selectedApp.get("AppName"));
        // Each list resource is paired with its own listener, since each listener maps item
        // indices to actions by itself.
        if(!AppFlags.amazonStore)
            builder.setItems(R.array.long_click_item_list, new AppItemFullMenuListener(this));
        else
            builder.setItems(R.array.long_click_item_list_amazon, new AppItemMenuListener(this));
        builder.create().show();
        // Returning true reports the long click as consumed, so no item click follows on release.
        return true;
    }
}
