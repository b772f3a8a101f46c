/*
 * Acts on the choice made in the full long-press menu for an app row, reading the package name and
 * label from the activity's selectedApp map, which AppItemLongClickListener sets just before
 * showing the dialog. Items 0 to 3 uninstall, open settings, share or open the store listing; item
 * 4 falls out of the switch to bring the app to the front.
 */
package tk.ixvelin.cleancache;

import android.content.DialogInterface;
import android.widget.Toast;

class AppItemFullMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final AppItemLongClickListener parent;

    AppItemFullMenuListener(AppItemLongClickListener appItemLongClickListener)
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
                AppUtils.openStoreListing(parent.activity, packageName);
                break label0;

            case 4:
                break;
            }
            // switchToApp returns 0 when no activity could be started, and only then is a short
            // toast shown; any index outside 0 to 4 breaks out of label0 and does nothing.
            if(AppUtils.switchToApp(parent.activity, packageName) == 0)
                Toast.makeText(parent.activity, "Swith To " + packageName + " failed!", Toast.LENGTH_SHORT).show();
        }
    }
}
