/*
 * Background job for ClearService that measures the total cache size, then follows one of two
 * paths chosen at construction: show a notification with the size and ask the service's handler to
 * exit two seconds later, or pass the size to WidgetMain.clearCacheAndUpdate and end the process
 * if the widget started the service and the alive flag is off.
 */
package tk.ixvelin.cleancache;

import android.os.Looper;

class CacheSizeRunnable
    implements Runnable
{

    final ClearService service;
    private final boolean exitWhenDone;

    CacheSizeRunnable(ClearService clearService, boolean exitWhenDone)
    {
        service = clearService;
        this.exitWhenDone = exitWhenDone;
    }

    @Override
    public void run()
    {
        try
        {
            // Looper.prepare throws if the thread already has a looper, so this must run on a
            // fresh thread; the catch would hide that.
            Looper.prepare();
            long cacheSize = CleanerActivity.getCacheSize(service);
            if(exitWhenDone)
            {
                service.showCacheNotification(cacheSize);
                // Message 0x100002 arrives in ClearServiceHandler as 1048578, which calls
                // System.exit.
                service.handler.sendEmptyMessageDelayed(0x100002, 2000L);
            } else
            {
                WidgetMain.clearCacheAndUpdate(service, cacheSize);
                if(service.startedByWidget)
                {
                    // The flag is reset before the exit check so a later run is not treated as
                    // widget-started.
                    service.startedByWidget = false;
                    if(!SettingActivity.isAliveFlag(service))
                        System.exit(0);
                }
            }
        }
        catch(Exception exception) { }
    }
}
