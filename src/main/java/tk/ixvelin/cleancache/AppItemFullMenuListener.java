package tk.ixvelin.cleancache;

import android.content.DialogInterface;
import android.widget.Toast;

class AppItemFullMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final AppItemLongClickListener parent;

    AppItemFullMenuListener(AppItemLongClickListener appitemlongclicklistener)
    {
        parent = appitemlongclicklistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
// The labeled block lets indices 0 to 3 and unknown indices leave early. Only index 4 reaches the
// switch-to-app step.
label0:
        {
            // Reads the app chosen on long press, so selectedApp must already be set.
            String s = (String)parent.activity.selectedApp.get("AppPackageName");
            String s1 = (String)parent.activity.selectedApp.get("AppName");
            switch(i)
            {
            default:
                break label0;

            case 0:
                AppUtils.uninstallApp(parent.activity, s);
                break label0;

            case 1:
                AppUtils.openAppSettings(parent.activity, s);
                break label0;

            case 2:
                AppUtils.shareApp(parent.activity, s1, parent.activity.getString(R.string.share_app_msg), s);
                break label0;

            case 3:
                AppUtils.openStoreListing(parent.activity, s);
                break label0;

            case 4:
                break;
            }
            // switchToApp returns 0 when the launch fails, which shows a short toast.
            if(AppUtils.switchToApp(parent.activity, s) == 0)
                Toast.makeText(parent.activity, (new StringBuilder("Swith To ")).append(s).append(" failed!").toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
