/*
 * Lists the installed apps that hold cache and clears the caches of all apps. A scan thread asks
 * the package manager for each app's size and waits at most WAIT_MILLIS per answer. It posts items
 * and progress as messages to CleanerHandler on the main thread, and the clear runs as
 * CleanCacheTask. Static helpers measure or clear caches without a screen and put one repeating
 * alarm per action to AlarmReceive. onAccepted starts the scan or the clear plus an update check;
 * onCreate calls it at once only when the licence flag in the "eula" preferences is already set.
 */
package tk.ixvelin.cleancache;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evletra.aaaa.sdk.CheckUpdateTask;
import com.evletra.aaaa.sdk.VersionChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: the installed apps that hold cache, with their sizes, and the clear of all
 * caches. CleanerHandler carries out what the scan thread, the tasks and the receivers report.
 */
public class CleanerActivity extends SherlockActivity implements EulaCallback,
      View.OnClickListener, DialogInterface.OnClickListener {
   /**
    * The longest wait for one answer of the package manager, which may never come.
    */
   private static final long WAIT_MILLIS = 2000;

   /**
    * Created first in onCreate, before any listener or thread that posts to it.
    */
   CleanerHandler handler;
   /**
    * Null until a list is built, so each use in this class checks for null first.
    */
   AppCacheAdapter adapter;
   ListView listView;
   View progressLayout;
   ProgressBar progressBar;
   /**
    * Set by scanApps to the number of installed apps before its first progress message.
    */
   int appCount;
   View clearButton;
   View searchLayout;
   EditText searchEditText;
   Map selectedApp;
   /**
    * Makes the next refreshAppList scan again even when a list is shown.
    */
   boolean forceRefresh;
   /**
    * True while a scan runs.
    */
   boolean isClearing;
   /**
    * Set by clearAll before CleanCacheTask starts.
    */
   boolean isClearingAll;
   /**
    * Written by prepareClean on the task's worker thread.
    */
   long availableBeforeClear;
   /**
    * The total last computed by updateCacheInfo.
    */
   long cacheSize;

   private TextView cacheInfoText;
   /**
    * Kept so that dismissClearDialog can close the confirmation later.
    */
   private AlertDialog clearDialog;
   private PackageChangeReceiver packageChangeReceiver;

   /**
    * The total cache bytes of the installed packages. Call it off the main thread.
    */
   static long getCacheSize(Context context) {
      // Each app may block for up to WAIT_MILLIS, so 50 apps that never answer take up to 100
      // seconds, and each of them adds 0.
      PackageManager pm = context.getPackageManager();
      long total = 0;
      for (ApplicationInfo info : pm.getInstalledApplications(0))
         total += getPackageCacheSize(pm, info.packageName);
      return total;
   }

   private static long getPackageCacheSize(PackageManager pm, String packageName) {
      // A one-slot array, because the anonymous observer can only write through an effectively
      // final variable. It stays 0 when the answer fails, carries no stats or comes too late.
      final long[] size = new long[1];
      final CountDownLatch done = new CountDownLatch(1);
      // The answer arrives on another thread; the latch hands it back to this blocked one.
      pm.getPackageSizeInfo(packageName, new IPackageStatsObserver.Stub() {
         @Override
         public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            if (succeeded && stats != null)
               size[0] = stats.cacheSize;
            done.countDown();
         }
      });
      // After a timeout 0 is returned, and a late answer writes into an array that nothing reads
      // any more.
      await(done);
      return size[0];
   }

   private static void await(CountDownLatch done) {
      try {
         // An interrupt ends the wait early and is caught here, not passed on. The caller then
         // reads whatever the observer has written so far.
         done.await(WAIT_MILLIS, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
      }
   }

   /**
    * Asks the system to free more than the whole storage, which clears the caches of all apps.
    */
   static void clearAllCache(Context context) {
      final CountDownLatch done = new CountDownLatch(1);
      // Asks for Long.MAX_VALUE bytes.
      context.getPackageManager().freeStorageAndNotify(Long.MAX_VALUE,
            new IPackageDataObserver.Stub() {
               @Override
               public void onRemoveCompleted(String packageName, boolean succeeded) {
                  done.countDown();
               }
            });
      // Returns after the first callback or after WAIT_MILLIS, whichever comes first, so it
      // returns even when no answer comes.
      await(done);
   }

   static void setAutoClearTime(Context context, int seconds) {
      // The product is taken as a long: 3,000,000 seconds give 3,000,000,000 ms, which is beyond
      // the int range. Zero seconds cancels the alarm.
      setRepeatingAlarm(context, "AlarmRepeating", seconds * 1000L, seconds * 1000L);
   }

   /**
    * The daily cache reminder; checkNow makes its first check at once.
    */
   static void showNotificationBar(Context context, boolean checkNow) {
      // With checkNow the first broadcast comes at once; otherwise it comes a day from now. Both
      // then repeat daily.
      setRepeatingAlarm(context, "AlarmThresholdClean", checkNow ? 0 : AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY);
   }

   static void cancelNotificationBar(Context context) {
      // An interval of 0 only cancels the alarm of this action.
      setRepeatingAlarm(context, "AlarmThresholdClean", 0, 0);
   }

   static void scheduleWidgetRefresh(Context context, double hours) {
      // The value is truncated to whole milliseconds: 0.5 hours give 1,800,000 ms. Zero or
      // negative hours cancel the refresh.
      long interval = (long) (hours * AlarmManager.INTERVAL_HOUR);
      setRepeatingAlarm(context, "AlarmRefreshWidget", interval, interval);
   }

   /**
    * Broadcasts the action to AlarmReceive every interval, the first time after delay; an
    * interval of 0 cancels it.
    */
   private static void setRepeatingAlarm(Context context, String action, long delay, long interval) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, AlarmReceive.class);
      intent.setAction(action);
      // Intents with the same action and target give the same PendingIntent. So cancel reaches the
      // earlier alarm of this action and leaves the alarms of the other actions alone.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
      // Cancelling first makes each call replace the earlier schedule rather than add a second
      // one.
      alarmManager.cancel(pendingIntent);
      // RTC counts wall-clock time and does not wake a sleeping device.
      if (interval > 0)
         alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay, interval,
               pendingIntent);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.cleaner);
      handler = new CleanerHandler(this);

      listView = (ListView) findViewById(R.id.app_list);
      listView.setEmptyView(findViewById(R.id.empty_view));
      listView.setOnItemClickListener(new AppItemClickListener(this));
      listView.setOnItemLongClickListener(new AppItemLongClickListener(this));
      findViewById(R.id.empty_view).setOnClickListener(new CleanerRefreshClickListener(this));
      progressLayout = findViewById(R.id.progress_layout);
      progressBar = (ProgressBar) findViewById(R.id.progress_bar);
      cacheInfoText = (TextView) findViewById(R.id.cache_info);
      cacheInfoText.setOnClickListener(new RefreshClickListener(this));
      clearButton = findViewById(R.id.clear_button);
      clearButton.setOnClickListener(this);
      findViewById(R.id.rescan_button).setOnClickListener(new ForceRefreshClickListener(this));
      searchLayout = findViewById(R.id.search_layout);
      searchEditText = (EditText) findViewById(R.id.search_edit_text);
      searchEditText.addTextChangedListener(new SearchTextWatcher(this));
      findViewById(R.id.search_clear).setOnClickListener(new SearchClearClickListener(this));
      findViewById(R.id.search_close).setOnClickListener(new SearchToggleClickListener(this));

      SettingActivity.setAliveFlag(this, true);
      // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
      // this activity.
      packageChangeReceiver = new PackageChangeReceiver(this);
      IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      filter.addAction("ClearAllCacheByServiceDone");
      filter.addDataScheme("package");
      registerReceiver(packageChangeReceiver, filter);

      AppUtils.showCleanerNotification(this);
      // Renews the daily reminder only when the setting is on; its first check is a day away.
      if (SettingActivity.isNotificationBar(this))
         showNotificationBar(this, false);
      // The rate prompt comes once, on the fifth start.
      if (SettingActivity.incrementStartupTimes(this) == 4) {
         new AlertDialog.Builder(this).setMessage(R.string.rate_msg)
               .setPositiveButton(R.string.rate, new RateAppButtonListener(this))
               .setNeutralButton(R.string.setting_feedback, new EmailFeedbackListener(this))
               .setNegativeButton(R.string.update_later, new IgnoreDialogListener(this)).show();
      }
      // Runs before any scan, so the cache total shows 0 here and only the free storage is real.
      updateCacheInfo();

      handler.sendEmptyMessage(1048589);
      // When the licence is not yet accepted, onAccepted waits for the EulaCallback.
      if (getSharedPreferences("eula", MODE_PRIVATE).getBoolean("eula.accepted", false))
         onAccepted();
   }

   @Override
   protected void onDestroy() {
      unregisterReceiver(packageChangeReceiver);
      SettingActivity.setAliveFlag(this, false);
      super.onDestroy();
   }

   /**
    * The work of the screen starts once the licence is accepted.
    */
   @Override
   public void onAccepted() {
      // Opens with a clear of all caches when the setting asks for it, otherwise with a scan; the
      // update check below runs either way.
      if (SettingActivity.isClearAllOnOpen(this))
         clearAll();
      else
         refreshAppList();
      new VersionChecker(this, new UpdateCheckListener(this), false).checkUpdateinThread(false, true);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.menu.cleaner, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menu_search:
         searchLayout.setVisibility(View.VISIBLE);
         searchEditText.requestFocus();
         break;
      case R.id.menu_sort:
         new AlertDialog.Builder(this)
               .setSingleChoiceItems(R.array.sort_types, adapter == null ? -1 : adapter.getSortType(),
                     new SortDialogClickListener(this))
               .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this)).show();
         break;
      case R.id.menu_update:
         new CheckUpdateTask(this, new UpdateCheckListener(this), getString(R.string.menu_update),
               getString(R.string.wait_msg)).execute();
         break;
      case R.id.menu_setting:
         startActivity(new Intent(this, SettingActivity.class));
         break;
      case R.id.menu_rate:
         new AlertDialog.Builder(this).setMessage(R.string.rate_msg)
               .setPositiveButton(R.string.rate, new RateAppMenuListener(this))
               .setNegativeButton(R.string.update_later, null).show();
         break;
      }
      // Every item counts as handled, known or not.
      return true;
   }

   /**
    * The Clear button asks first.
    */
   @Override
   public void onClick(View view) {
      // The negative button has no listener, so it only closes the dialog.
      clearDialog = new AlertDialog.Builder(this).setMessage(R.string.clear_all_confirm)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, null).show();
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Only the confirmation's OK button is wired here, so which is not checked.
      clearAll();
   }

   private void clearAll() {
      // Set before the task starts, so it is already true when the task's work reports back.
      isClearingAll = true;
      new CleanCacheTask(this).execute((Void[]) null);
   }

   /**
    * Runs on CleanCacheTask's worker thread.
    */
   void prepareClean() {
      // Called before the caches are freed, so this is the free storage before the clear.
      availableBeforeClear = AppUtils.getAvailableStorageSize(this);
   }

   void onClearAllDone() {
      // The handler receives these two messages in this order.
      handler.sendEmptyMessage(1048585);
      handler.sendEmptyMessage(1048587);
   }

   void dismissClearDialog() {
      if (clearDialog != null && clearDialog.isShowing())
         clearDialog.dismiss();
   }

   /**
    * Scans the installed packages on a worker thread, one scan at a time. A list that is shown
    * is scanned again only with forceRefresh.
    */
   void refreshAppList() {
      // Example: a shown list of 3 items without forceRefresh returns here. A running scan also
      // returns here, and then forceRefresh stays set for the next call.
      if (isClearing || (!forceRefresh && adapter != null && !adapter.isEmpty()))
         return;
      forceRefresh = false;
      // Set on the main thread before the thread starts, so a second call made at once is turned
      // away.
      isClearing = true;
      if (adapter != null)
         adapter.clear();
      clearButton.setVisibility(View.GONE);
      new Thread(new Runnable() {
         @Override
         public void run() {
            scanApps();
         }
      }, "ScanApps").start();
   }

   private void scanApps() {
      PackageManager pm = getPackageManager();
      List<ApplicationInfo> apps = pm.getInstalledApplications(0);
      // Set before the first progress message.
      appCount = apps.size();
      for (int i = 0; i < appCount; i++) {
         ApplicationInfo info = apps.get(i);
         // Blocks this worker thread for up to WAIT_MILLIS per app.
         long size = getPackageCacheSize(pm, info.packageName);
         // Apps with no cache, or whose size never came, get no item.
         if (size > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("AppName", pm.getApplicationLabel(info).toString());
            map.put("AppIcon", pm.getApplicationIcon(info));
            map.put("AppSize", AppUtils.formatSize(size));
            // The raw byte count, which updateCacheInfo sums; AppSize is only the text for
            // display.
            map.put("AppSizeValue", Long.valueOf(size));
            map.put("AppPackageName", info.packageName);
            // Views are touched only on the main thread, so each item travels as a message.
            handler.obtainMessage(1048592, map).sendToTarget();
         }
         // arg1 carries the number of apps done, counting from 1: after the third app it is 3, and
         // after the last it equals appCount.
         handler.obtainMessage(1048588, i + 1, 0).sendToTarget();
      }
      // Sent once per scan, after every item, in this order.
      handler.sendEmptyMessage(1048584);
      handler.sendEmptyMessage(1048583);
   }

   void updateClearProgress(int progress) {
      progressBar.setProgress(progress);
   }

   void onAppListLoaded() {
      if (adapter != null)
         adapter.setSortType(SettingActivity.getDefaultSortType(this));
      updateCacheInfo();
   }

   void onPackageRemoved(String packageName) {
      // The package name is not used; the views and totals are redrawn without a new scan.
      refresh();
   }

   void refreshViews() {
      // The progress stays visible while a scan runs.
      if (!isClearing)
         progressLayout.setVisibility(View.GONE);
      // Enabled only when the list holds at least one item.
      clearButton.setEnabled(adapter != null && !adapter.isEmpty());
   }

   /**
    * Shows the total cache of the listed apps and the free storage.
    */
   void updateCacheInfo() {
      cacheSize = 0;
      if (adapter != null)
         for (Object item : adapter.allItems)
            cacheSize += (Long) ((Map) item).get("AppSizeValue");
      // Free storage is read again on each call.
      cacheInfoText.setText(getString(R.string.cache_info, AppUtils.formatSize(cacheSize),
            AppUtils.formatSize(AppUtils.getAvailableStorageSize(this))));
   }

   void refresh() {
      refreshViews();
      updateCacheInfo();
   }

   void refreshCleaner() {
      // Still passes through refreshAppList's guard.
      refreshAppList();
   }

   /**
    * Over the App info screen that a tap opens: where to clear that app's cache.
    */
   void showNotice() {
      TextView notice = new TextView(this);
      notice.setText(R.string.notice_clear_cache);
      notice.setTextColor(0xffffffff);
      notice.setBackgroundColor(0xff2f7fd8);
      notice.setPadding(16, 16, 16, 16);
      WidgetWindow window = WidgetWindow.getInstance(this);
      // Hidden before the view is swapped, then shown again with the notice.
      window.hide();
      window.setView(notice);
      window.show();
   }

   void hideNotice() {
      WidgetWindow.getInstance(this).hide();
   }
}
