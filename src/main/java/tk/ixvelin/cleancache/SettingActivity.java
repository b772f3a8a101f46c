/*
 * Gathers the app's default shared preferences behind static getters and setters, so services,
 * widgets and screens all read and write the same keys. The activity builds the settings screen
 * from an XML resource, removes entries according to stored flags, and attaches click and change
 * listeners. Setters use commit, so each value is written synchronously before the call returns.
 * Most boolean getters default to false; auto update, hiding the system minimum cache size and the
 * notification bar default to true.
 */
package tk.ixvelin.cleancache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SettingActivity extends SherlockPreferenceActivity {
   public static void setDefaultSortType(Context context, int sortType) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("setting_default_sort_type", sortType).commit();
   }

   public static void setAliveFlag(Context context, boolean bool) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("setting_i_am_alive", bool).commit();
   }

   public static boolean isAutoStartup(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_auto_startup", false);
   }

   public static void setHideSystemMinCacheSize(Context context, boolean bool) {
      PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("setting_hide_system_min_cache_size", bool)
            .commit();
   }

   public static boolean isShowNotification(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_show_notification", false);
   }

   /**
    * Stores the flag and then immediately shows or cancels the bar through CleanerActivity, so the
    * stored value and the visible state agree.
    */
   public static void setNotificationBar(Context context, boolean bool) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("setting_notification_bar", bool).commit();
      if (bool)
         CleanerActivity.showNotificationBar(context, true);
      else
         CleanerActivity.cancelNotificationBar(context);
   }

   public static boolean isExitAfterClearAll(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_exit_after_clear_all", false);
   }

   public static void setAppTurboEnabled(Context context, boolean bool) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("appturbo_enabled", bool).commit();
   }

   public static boolean isClearAllOnOpen(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_clear_all_on_open", false);
   }

   public static boolean isSaveDefaultSortType(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_save_default_sort_type", false);
   }

   public static int getDefaultSortType(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getInt(
            "setting_default_sort_type", 0);
   }

   public static boolean isAliveFlag(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_i_am_alive", false);
   }

   public static boolean isShowHideSystemMinCacheSize(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "show_setting_hide_system_min_cache_size", false);
   }

   public static boolean isAutoUpdate(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_auto_update", true);
   }

   /**
    * A ListPreference stores its value as a string, so the value is parsed here; a non-numeric
    * string throws NumberFormatException. The default "0" means auto clearing is off, which
    * ClearService tests with > 0.
    */
   public static int getAutoClearTime(Context context) {
      return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
            context).getString("setting_auto_clear_time", "0"));
   }

   /**
    * Returns the count from before the increment: the first call returns 0 and stores 1, and the
    * second returns 1 and stores 2.
    */
   public static int incrementStartupTimes(Context context) {
      SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(context);
      int times = prefs.getInt("startup_times", 0);

      prefs.edit().putInt("startup_times", times + 1).commit();
      return times;
   }

   public static boolean isHideSystemMinCacheSize(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_hide_system_min_cache_size", true);
   }

   public static boolean isNotificationBar(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "setting_notification_bar", true);
   }

   public static boolean isOneTapClear(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "widget_setting_one_tap_clear", false);
   }

   /**
    * Reads the current value, which defaults to false, and writes its negation. The first toggle
    * therefore stores true and returns true; the returned value is always the new state.
    */
   public static boolean toggleOneTapClear(Context context) {
      SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(context);
      boolean toggle = !isOneTapClear(context);

      prefs.edit().putBoolean("widget_setting_one_tap_clear", toggle).commit();
      return toggle;
   }

   public static String getAppOfTheDay(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getString(
            "setting_app_of_the_day", null);
   }

   public static boolean isAppTurboEnabled(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "appturbo_enabled", false);
   }

   /**
    * Trims and lowercases before comparing, so " AppOfTheDay " matches. An unset value returns
    * false.
    */
   public static boolean isAppOfTheDay(Context context) {
      String key = getAppOfTheDay(context);
      return (key != null && key.trim().toLowerCase().equals("appoftheday"));
   }

   CheckBoxPreference autoStartupPref;
   CheckBoxPreference notificationBarPref;
   private CheckBoxPreference showNotificationPref;
   private CheckBoxPreference hideSystemCachePref;
   private ListPreference autoClearTimePref;
   private CheckBoxPreference oneTapClearPref;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The theme and action bar setup come before super.onCreate; a theme has to be applied
      // before any views are created.
      setTheme(R.style.Theme_ATMTheme);

      getSupportActionBar().setDisplayShowHomeEnabled(false);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.setting);

      autoStartupPref = (CheckBoxPreference) findPreference("setting_auto_startup");
      notificationBarPref = (CheckBoxPreference) findPreference("setting_auto_notification_bar");
      showNotificationPref = (CheckBoxPreference) findPreference("setting_show_notification");
      hideSystemCachePref = (CheckBoxPreference) findPreference("setting_hide_system_min_cache_size");
      Preference preference;
      // The app-of-the-day entry stays only while app turbo is enabled. The go-to-pro entry is
      // removed when app turbo is enabled or the app-of-the-day value matches, for example when
      // app turbo is off but the value is "appoftheday".
      if (!isAppTurboEnabled(this)) {
         preference = findPreference("setting_app_of_the_day");
         getPreferenceScreen().removePreference(preference);
      }
      if (isAppTurboEnabled(this) || isAppOfTheDay(this)) {
         preference = findPreference("setting_goto_pro");
         getPreferenceScreen().removePreference(preference);
      }
      // The show flag defaults to false, so the hide-system-cache checkbox is removed from its
      // category unless that flag has been set.
      if (!isShowHideSystemMinCacheSize(this)) {
         PreferenceCategory category = (PreferenceCategory) findPreference("setting_cache_cleaner_category");
         category.removePreference(hideSystemCachePref);
      }
      showNotificationPref
            .setOnPreferenceClickListener(new ServiceTogglePreferenceListener(
                  this));
      autoClearTimePref = (ListPreference) findPreference("setting_auto_clear_time");
      autoClearTimePref.setOnPreferenceChangeListener(new AutoClearTimeChangeListener(
            this));
      // The checkbox's checked state is copied from the stored setting_notification_bar value.
      notificationBarPref.setChecked(isNotificationBar(this));
      notificationBarPref
            .setOnPreferenceClickListener(new CheckboxTogglePreferenceListener(
                  this));

      oneTapClearPref = (CheckBoxPreference) findPreference("widget_setting_one_tap_clear");
      oneTapClearPref
            .setOnPreferenceClickListener(new StartWidgetServiceListener(this));
   }

   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) {

      // Only the home button is handled, and it closes the screen. Returning true for every item
      // consumes all menu selections.
      switch (item.getItemId()) {
      case android.R.id.home:
         finish();
         break;
      }
      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }
}
