/*
 * Turns action strings into background work. onStart matches the intent action and starts a worker
 * thread that either clears caches or checks cache size, passing the service itself to the worker.
 * Below API 18 the service promotes itself to the foreground when it is created and demotes itself
 * when it is destroyed. It finds startForeground and stopForeground by reflection and falls back
 * to setForeground. The static helpers let receivers and the widget start it with an action or
 * stop it.
 */
package tk.ixvelin.cleancache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ClearService extends Service {
   private static final Class[] startForegroundParamTypes = new Class[] {
         int.class, Notification.class };
   private static final Class[] stopForegroundParamTypes = new Class[] { boolean.class };
   private static final Class[] setForegroundParamTypes = new Class[] { boolean.class };
   private Method startForegroundMethod;
   private Method stopForegroundMethod;
   private Method setForegroundMethod;

   /**
    * These argument arrays are reused for every reflective call instead of being allocated each
    * time; each caller overwrites the slots it needs just before invoking.
    */
   private Object[] startForegroundArgs = new Object[2];
   private Object[] stopForegroundArgs = new Object[1];
   private Object[] setForegroundArgs = new Object[1];
   private BroadcastReceiver alarmReceiver;

   /**
    * Set to true only by the alarm-driven widget refresh action. It is package-visible so code
    * that holds this service can read it.
    */
   boolean startedByWidget;

   public static void stopClearService(Context context) {
      context.stopService(new Intent(context, ClearService.class));
   }

   public static void startClearAction(Context context, String action) {
      Intent intent = new Intent(context, ClearService.class);
      intent.setAction(action);
      context.startService(intent);
   }

   final Handler handler = new ClearServiceHandler(this);

   /**
    * Every call spawns a new thread named DoJob, so two clear intents that arrive close together
    * run two clears at the same time.
    */
   private void startBackgroundJob(boolean fromWidget){
      Thread t = new Thread(null, new ClearCacheRunnable(this, fromWidget),
            "DoJob");
      t.start();
   }

   /**
    * Does nothing on API 18 and above. Otherwise it calls startForeground with notification id 1
    * and an empty Notification, and uses setForeground(true) only when reflection did not find
    * startForeground.
    */
   void enableForegroundCompat() {
      if (Build.VERSION.SDK_INT >= 18)
         return;
      if (startForegroundMethod != null) {
         Notification notification = new Notification();
         startForegroundArgs[0] = Integer.valueOf(1);
         startForegroundArgs[1] = notification;
         try {
            startForegroundMethod.invoke(this, startForegroundArgs);
         } catch (Exception e) {
            // should not happen
         }
         return;
      }
      // fall back to the old API
      setForegroundArgs[0] = Boolean.TRUE;
      try {
         setForegroundMethod.invoke(this, setForegroundArgs);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Posts a notification when the cleared amount exceeds 10 * 1024 = 10240, or when free storage
    * is below 30% of total. For example, total 1000 and available 250 give 0.25, so a notification
    * appears even when clearSize is 0.
    */
   void showCacheNotification(long clearSize) {
      long totalSize = AppUtils.getTotalStorageSize(this);
      long availableSize = AppUtils.getAvailableStorageSize(this);
      double availablePrecent = (double) availableSize / totalSize;

      if (clearSize > 10 * 1024 || availablePrecent < 0.3) {
         NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

         Notification notification = new Notification();

         notification.icon = R.drawable.icon;
         notification.when = System.currentTimeMillis();
         notification.flags |= Notification.FLAG_AUTO_CANCEL;

         Intent intent = new Intent(this, NotificationProxyActivity.class);
         PendingIntent contentIntent = PendingIntent.getActivity(this, 11,
               intent, 0);

         notification.setLatestEventInfo(
               this,
               getString(R.string.app_name),
               getString(R.string.notification_clear_cache1) + " "
                     + AppUtils.formatSize(clearSize) + " "
                     + getString(R.string.notification_clear_cache2),
               contentIntent);

         // The cast binds before %, so the millisecond time is truncated to int and then taken
         // modulo 100. Ids therefore fall in -99..99, and a later notification usually gets a new
         // id instead of replacing the earlier one.
         nm.notify((int) notification.when % 100, notification);
      }
   }

   /**
    * thresholdCheck is true only for the threshold alarm action.
    */
   void startCheckJob(boolean thresholdCheck){
      Thread t = new Thread(null, new CacheSizeRunnable(this, thresholdCheck),
            "DoJob");
      t.start();
   }

   /**
    * Mirrors enableForegroundCompat: stopForeground(true) also removes the foreground
    * notification, and the fallback calls setForeground(false).
    */
   void disableForegroundCompat() {
      if (Build.VERSION.SDK_INT >= 18)
         return;
      if (stopForegroundMethod != null) {
         stopForegroundArgs[0] = Boolean.TRUE;
         try {
            stopForegroundMethod.invoke(this, stopForegroundArgs);
         } catch (Exception e) {
            // should not happen
         }
         return;
      }

      // fall back to the old API
      setForegroundArgs[0] = Boolean.FALSE;
      try {
         setForegroundMethod.invoke(this, setForegroundArgs);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Both lookups share one try block, so if either method is missing both are nulled, and
      // enable and disable then take the same branch.
      try {
         startForegroundMethod = getClass().getMethod("startForeground",
               startForegroundParamTypes);
         stopForegroundMethod = getClass().getMethod("stopForeground",
               stopForegroundParamTypes);
      } catch (NoSuchMethodException e) {
         // Running on an older platform.
         startForegroundMethod = stopForegroundMethod = null;
      }
      try {
         setForegroundMethod = getClass().getMethod("setForeground",
               setForegroundParamTypes);
      } catch (NoSuchMethodException e) {
         // Should not happen.
      }
      // Promotion happens once per service creation, not once per start request.
      enableForegroundCompat();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      if (alarmReceiver != null)
         unregisterReceiver(alarmReceiver);
      disableForegroundCompat();
   }
   
   @Override
   public void onStart(Intent intent, int startId) {
      super.onStart(intent, startId);
      // A service restarted by the system can receive a null intent; in that case, or with no
      // action, it returns without doing any work.
      if (intent == null || intent.getAction() == null) {
         return;
      }
      Log.d("ClearService", intent.getAction());
      // The repeating alarm clears only when the auto clear time setting is above 0. With the
      // default "0" the alarm is ignored.
      if (intent.getAction().equals("ClearAllCache")
            && SettingActivity.getAutoClearTime(this) > 0) {
         startBackgroundJob(false);
      } else if (intent.getAction().equals("tk.ixvelin.cleancache.BACKGROUND_CLEAR")) {
         startBackgroundJob(false);
      } else if (intent.getAction().equals("AlarmThresholdCheck")) {
         // The threshold alarm and the widget start requests run the same size check and differ
         // only in the threshold flag.
         startCheckJob(true);
      } else if (intent.getAction().equals("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE")) {
         startCheckJob(false);
      } else if(intent.getAction().equals("tk.ixvelin.cleancache.ACTION_STARTWIDGET_BY_ALARM")){
         startedByWidget = true;
         startCheckJob(false);
      } else if (intent.getAction().equals("tk.ixvelin.cleancache.WIDGET_CLEAR")) {
         // Starts a widget-flagged clear, queues a message to the handler 2000 ms later, and at
         // once redraws the widget with -1, which shows the clearing animation.
         // clearCacheAndUpdate also requests that this service stop.
         startBackgroundJob(true);
         handler.sendEmptyMessageDelayed(1048577, 2000);
         WidgetMain.clearCacheAndUpdate(this, -1L);
      }
   }
}
