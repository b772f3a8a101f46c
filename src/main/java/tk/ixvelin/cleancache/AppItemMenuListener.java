package tk.ixvelin.cleancache;

import android.content.DialogInterface;
import android.widget.Toast;

class AppItemMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    final AppItemLongClickListener parent;

    AppItemMenuListener(AppItemLongClickListener appitemlongclicklistener)
    {
        parent = appitemlongclicklistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
// Same layout as the full menu but without the store entry, so index 3 here is the switch-to-app
// action.
label0:
        {
            // Relies on selectedApp having been set by the long-press handler.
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
                break;
            }
            // A failed launch returns 0 and shows a short toast.
            if(AppUtils.switchToApp(parent.activity, s) == 0)
                Toast.makeText(parent.activity, (new StringBuilder("Swith To ")).append(s).append(" failed!").toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
