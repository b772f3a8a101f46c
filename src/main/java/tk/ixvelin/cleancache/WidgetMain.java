/*
 * A home-screen widget provider that shows the junk size and a colour level. Taps arrive as a
 * broadcast back to this receiver. Depending on the one-tap setting, the tap either launches
 * CleanerActivity or starts ClearService with the widget-clear action. refreshWidget rebuilds the
 * whole RemoteViews and pushes it to every instance of this provider. applyCacheLevel fills it
 * from a size in which a negative value means clearing is in progress and zero means an empty
 * cache.
 */
package tk.ixvelin.cleancache;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetMain extends AppWidgetProvider {

   /**
    * A negative value shows the clearing animation. Zero shows the static arrow, "0" KB and the
    * lowest level. Any positive value is formatted and coloured.
    */
   static RemoteViews applyCacheLevel(Context context, RemoteViews rv,
         long totalJunk) {
      if (totalJunk < 0) {
         rv.setViewVisibility(R.id.layout_clear_anim, View.VISIBLE);
         rv.setViewVisibility(R.id.widget_cache_arrow_img_static, View.GONE);
      } else if (totalJunk == 0) {
         rv.setViewVisibility(R.id.layout_clear_anim, View.GONE);
         rv.setViewVisibility(R.id.widget_cache_arrow_img_static,
               View.VISIBLE);
         
         rv.setTextViewText(R.id.total_on_phone_textview, "0");
         rv.setTextViewText(R.id.total_signal, "KB");
         rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l1);
         rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_green);
      } else {
         // 100 MB and 100 KB are the points at which whole numbers replace one decimal place; 25
         // MB and 5 MB are the red and yellow colour thresholds.
         long m100 = 1024 * 1024 * 100;
         long k100 = 1024 * 100;
         long m25 = 1024 * 1024 * 25;
         long m5 = 1024 * 1024 * 5;
         String cacheSize = "";
         String cacheUnit = "";

         // 1024 * 1024 * 1024 = 1073741824 still fits in an int, so this constant does not
         // overflow before it is widened to long.
         long GB = 1024 * 1024 * 1024;
         long MB = 1024 * 1024;
         long KB = 1024;

         // Worked examples: 157286400 is 150 MB, which is at least m100, so it is formatted with 0
         // decimals as MB. 2621440 is 2.5 MB, formatted with 1 decimal. 512000 is at least k100,
         // so it becomes 500 KB with 0 decimals.
         if (totalJunk >= GB) {
            cacheSize = AppUtils
                  .formatDecimal((double) totalJunk / (double) GB, 1);
            cacheUnit = "GB";
         } else if (totalJunk >= MB) {
            if (totalJunk >= m100) {
               cacheSize = AppUtils.formatDecimal((double) totalJunk
                     / (double) MB, 0);
            } else {
               cacheSize = AppUtils.formatDecimal((double) totalJunk
                     / (double) MB, 1);
            }
            cacheUnit = "MB";
         } else if (totalJunk < MB) {
            if (totalJunk >= k100) {
               cacheSize = AppUtils.formatDecimal((double) totalJunk
                     / (double) KB, 0);
            } else {
               cacheSize = AppUtils.formatDecimal((double) totalJunk
                     / (double) KB, 1);
            }
            cacheUnit = "KB";
         }
         rv.setTextViewText(R.id.total_on_phone_textview, cacheSize);
         rv.setTextViewText(R.id.total_signal, cacheUnit);
         // The colour follows the raw byte count regardless of unit: 30 MB is red, 10 MB is yellow
         // and 1 MB is green.
         if (totalJunk >= m25) {
            rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l3);
            rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_red);
         } else if (totalJunk >= m5) {
            rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l2);
            rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_yellow);
         } else {
            rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l1);
            rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_green);
         }
      }
      return rv;
   }

   /**
    * Exceptions are printed so that a widget failure does not propagate into the caller, such as
    * ClearService.onStart.
    */
   static void clearCacheAndUpdate(Context context, long prevSize) {
      try {
         ClearService.stopClearService(context);
         refreshWidget(context, prevSize);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static RemoteViews refreshWidget(Context context, long prevSize) {
      Log.d("WidgetMain", "updateAppWidget");
      RemoteViews rv = new RemoteViews(context.getPackageName(),
            R.layout.widget);

      // The tap target is chosen from the current one-tap setting each time, so a change takes
      // effect at the next refresh.
      Intent configIntent = SettingActivity.isOneTapClear(context)
            ? new Intent("tk.ixvelin.cleancache.WIDGET_CLEAR")
            : new Intent("tk.ixvelin.cleancache.ACTION_STARTAPP");

      // The two intents differ in action, so request code 0 still yields distinct PendingIntents.
      // FLAG_UPDATE_CURRENT refreshes an existing one rather than creating another.
      PendingIntent configPendingIntent = PendingIntent.getBroadcast(context,
            0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      rv.setOnClickPendingIntent(R.id.total_widget_layout,
            configPendingIntent);

      // applyCacheLevel returns the same object it was given, so clone is rv itself.
      RemoteViews clone = applyCacheLevel(context, rv, prevSize);

      AppWidgetManager appWidgetManager = AppWidgetManager
            .getInstance(context);
      appWidgetManager.updateAppWidget(appWidgetManager
            .getAppWidgetIds(new ComponentName(context, WidgetMain.class)),
            clone);
      return clone;
   }

   public WidgetMain() {
      super();
   }

   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      // Stops ClearService whenever any instance is deleted, even if other instances remain.
      Log.d("WidgetMain", WidgetMain.this + ":onDeleted");
      ClearService.stopClearService(context);

      super.onDeleted(context, appWidgetIds);
   }

   @Override
   public void onDisabled(Context context) {
      Log.d("WidgetMain", "onDisabled");
      super.onDisabled(context);
   }

   @Override
   public void onEnabled(Context context) {
      Log.d("WidgetMain", "onEnabled");
      super.onEnabled(context);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // The superclass runs first, so the standard widget broadcasts are dispatched to onUpdate
      // and the other callbacks; custom actions are handled afterwards.
      super.onReceive(context, intent);
      if (intent != null) {
         String action = intent.getAction();
         Log.d("WidgetMain", "onReceive: " + action);
         if (action == null)
            return;
         if (action.equals("tk.ixvelin.cleancache.ACTION_STARTAPP")) {
            try {
               Intent launchIntent = new Intent();
               // The activity is named by string within this package. Any launch failure is
               // swallowed, so the tap then does nothing.
               launchIntent.setComponent(new ComponentName(context
                     .getPackageName(), context.getPackageName()
                     + ".CleanerActivity"));
               launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(launchIntent);
            } catch (Exception e) {
            }
         } else if (action.equals("tk.ixvelin.cleancache.WIDGET_CLEAR")) {
            // Forwards the tap to ClearService under the same action string, which
            // ClearService.onStart matches.
            Intent serviceIntent = new Intent("tk.ixvelin.cleancache.WIDGET_CLEAR");
            serviceIntent.setClass(context, ClearService.class);
            context.startService(serviceIntent);
         }
      }
   }

   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager,
         int[] appWidgetIds) {
      Log.d("WidgetMain", WidgetMain.this + ":onUpdate");
      // Each update asks ClearService to run a size check without the threshold flag, then
      // schedules a later refresh through CleanerActivity.
      ClearService.startClearAction(context, "tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE");
      CleanerActivity.scheduleWidgetRefresh(context, 2.0);
      super.onUpdate(context, appWidgetManager, appWidgetIds);
   }

}
