package tk.ixvelin.cleancache;

import android.os.Looper;

class ClearCacheRunnable
    implements Runnable
{

    final ClearService service;
    private final boolean fromWidget;

    ClearCacheRunnable(ClearService clearService, boolean fromWidget)
    {
        service = clearService;
        this.fromWidget = fromWidget;
    }

    @Override
    public void run()
    {
        try
        {
            // Prepares a looper so toast or handler code can run on this worker thread. Any
            // exception, including a second prepare on the same thread, is swallowed.
            Looper.prepare();
            CleanerActivity.clearAllCache(service);
            // The completion message is sent only when the clear was not started from the widget.
            if(!fromWidget)
                service.handler.sendEmptyMessage(0x100000);
        }
        catch(Exception exception) { }
    }
}
