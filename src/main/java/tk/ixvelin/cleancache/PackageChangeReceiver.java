/*
 * Relays package broadcasts to the activity's handler: an installed or removed package becomes
 * message 0x100005 or 0x100006 carrying the package name under key PackageName, and the service's
 * ClearAllCacheByServiceDone action becomes the empty message 0x100009. Other actions are ignored.
 */
package tk.ixvelin.cleancache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

class PackageChangeReceiver extends BroadcastReceiver
{

    final CleanerActivity activity;

    PackageChangeReceiver(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
        {
            // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            Message message = activity.handler.obtainMessage(0x100005);
            Bundle bundle = new Bundle();
            bundle.putString("PackageName", packageName);
            message.setData(bundle);
            // sendToTarget queues the message on the handler's thread, so the activity handles the
            // change there rather than inside onReceive.
            message.sendToTarget();
        } else
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            Message message = activity.handler.obtainMessage(0x100006);
            Bundle bundle = new Bundle();
            bundle.putString("PackageName", packageName);
            message.setData(bundle);
            message.sendToTarget();
        } else
        if(intent.getAction().equals("ClearAllCacheByServiceDone"))
        {
            activity.handler.sendEmptyMessage(0x100009);
        }
    }
}
