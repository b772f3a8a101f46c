/*
 * Handles the shorter long-press menu for an app row, reading the package name and label from the
 * activity's selectedApp map. Index 0 uninstalls, 1 opens system settings, 2 shares a store link,
 * and 3 leaves the switch to bring the app to the front; this menu has no store listing entry.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;
import android.widget.Toast;

class AppItemMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final AppItemLongClickListener parent;

    AppItemMenuListener(AppItemLongClickListener appItemLongClickListener)
    {
        parent = appItemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
label0:
        {
            String packageName = (String)parent.activity.selectedApp.get("AppPackageName");
            String appName = (String)parent.activity.selectedApp.get("AppName");
            switch(which)
            {
            default:
                break label0;

            case 0:
                AppUtils.uninstallApp(parent.activity, packageName);
                break label0;

            case 1:
                AppUtils.openAppSettings(parent.activity, packageName);
                break label0;

            case 2:
                AppUtils.shareApp(parent.activity, appName, parent.activity.getString(R.string.share_app_msg), packageName);
                break label0;

            case 3:
                break;
            }
            // A result of 0 means startActivity threw ActivityNotFoundException, which is reported
            // with a toast; any other index breaks out of label0 without action.
            if(AppUtils.switchToApp(parent.activity, packageName) == 0)
                Toast.makeText(parent.activity, "Swith To " + packageName + " failed!", Toast.LENGTH_SHORT).show();
        }
    }
}
