/*
 * Dispatches ClearService's message codes on this handler's looper: 1048577 updates the widget
 * with a size of zero, 1048578 ends the process, and 1048576 stops the service, shows a toast and
 * broadcasts that clearing finished.
 */
package tk.ixvelin.cleancache;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ClearServiceHandler extends Handler
{

    final ClearService service;

    ClearServiceHandler(ClearService clearService)
    {
        service = clearService;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1048577: 
            WidgetMain.clearCacheAndUpdate(service, 0L);
            break;

        case 1048578: 
            System.exit(0);
            break;

        // 1048576 equals 0x100000; the ClearAllCacheByServiceDone broadcast carrying this
        // package's URI is what PackageChangeReceiver turns into message 0x100009.
        case 1048576: 
            ClearService.stopClearService(service);
            Toast.makeText(service, "Cleared All Cache!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("ClearAllCacheByServiceDone");
            Uri uri = Uri.parse("package:" + service.getPackageName());
            intent.setData(uri);
            service.sendBroadcast(intent);
            break;
        }
    }
}
