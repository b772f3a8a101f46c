/*
 * Tests the settings screen's preferences and entries, the ongoing and reminder notifications, the
 * reminder's proxy screen, and ClearService's rule for when to notify. Its static helpers are
 * shared with WidgetMainTest. alarm() finds a scheduled alarm by the action of its intent,
 * runService() creates and starts ClearService with an intent, jobRunning() detects the service's
 * worker threads, and exits() records an attempt to end the process by refusing it through a
 * temporary SecurityManager.
 */
package tk.ixvelin.cleancache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first scheduled alarm whose PendingIntent holds an intent with this action, or
	 * null when there is none. Tests use this to check both that an alarm was scheduled and that
	 * it was cancelled.
	 */
	static ScheduledAlarm alarm(String action) {
		AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		return null;
	}

	static ShadowNotificationManager notifications() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
	}

	/**
	 * Runs create and then startCommand with flags 0 and start id 1, and returns the service while
	 * its worker may still be running.
	 */
	static ClearService runService(Intent intent) {
		return Robolectric.buildService(ClearService.class, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Whether one of ClearService's worker threads runs.
	 */
	static boolean jobRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("DoJob") && thread.isAlive())
				return true;
		return false;
	}

	/**
	 * Whether the code exits the process; the exit is refused and, where the code lets it, thrown.
	 */
	static boolean exits(Runnable code) {
		// A one-element array lets the anonymous manager record the exit.
		final boolean[] exited = new boolean[1];
		SecurityManager old = System.getSecurityManager();
		// The empty checkPermission allows every other check, including restoring the previous
		// manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			// The exception thrown for the refused exit is swallowed, so only the recorded flag
			// reports it.
			code.run();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(old);
		}
		return exited[0];
	}

	private SettingActivity settings() {
		return Robolectric.setupActivity(SettingActivity.class);
	}

	@Test
	public void checkBoxesSetTheReminderTheNotificationAndTheWidget() {
		SettingActivity activity = settings();
		// The reminder is checked by default, and each click toggles it: off cancels the threshold
		// alarm, and on schedules it to repeat daily.
		CheckBoxPreference reminder = (CheckBoxPreference) activity.findPreference("setting_auto_notification_bar");
		assertTrue(reminder.isChecked());
		reminder.performClick(activity.getPreferenceScreen());
		assertFalse(SettingActivity.isNotificationBar(app));
		assertNull(alarm("AlarmThresholdClean"));
		reminder.performClick(activity.getPreferenceScreen());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm("AlarmThresholdClean").interval);

		CheckBoxPreference show = (CheckBoxPreference) activity.findPreference("setting_show_notification");
		// The first click posts notification id 0. With auto startup checked, the second click
		// removes that notification and also turns auto startup off.
		show.performClick(activity.getPreferenceScreen());
		assertNotNull(notifications().getNotification(0));
		activity.autoStartupPref.setChecked(true);
		show.performClick(activity.getPreferenceScreen());
		assertNull(notifications().getNotification(0));
		assertFalse(SettingActivity.isAutoStartup(app));

		// Turning one-tap clear on also starts the widget service.
		activity.findPreference("widget_setting_one_tap_clear").performClick(activity.getPreferenceScreen());
		assertTrue(SettingActivity.isOneTapClear(app));
		assertEquals("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE", shadowOf(app).getNextStartedService().getAction());
		SettingActivity.setHideSystemMinCacheSize(app, false);
		assertFalse(SettingActivity.isHideSystemMinCacheSize(app));
	}

	@Test
	public void autoClearTimeSetsTheRepeatingAlarm() {
		SettingActivity activity = settings();
		// Item 1 is one hour: 3600 seconds are stored, and the alarm repeats every 3600 × 1000 =
		// 3,600,000 ms. Item 0 cancels the alarm.
		choose(activity, 1);
		assertEquals(3600, SettingActivity.getAutoClearTime(app));
		assertEquals(3600000, alarm("AlarmRepeating").interval);
		choose(activity, 0);
		assertNull(alarm("AlarmRepeating"));
	}

	private void choose(SettingActivity activity, int item) {
		// The first idle lets the list dialog appear, and the second lets the chosen item be
		// handled.
		activity.findPreference("setting_auto_clear_time").performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void entriesFollowAppTurboAndOpenTheirPagesAndUpCloses() {
		SettingActivity activity = settings();
		// With app turbo off, the app-of-the-day entry is absent and go-pro is present; enabling
		// it swaps the two.
		assertNull(activity.findPreference("setting_app_of_the_day"));
		activity.findPreference("setting_goto_pro").performClick(activity.getPreferenceScreen());
		Intent goPro = shadowOf(app).getNextStartedActivity();
		// GotoProActivity is built from the captured intent, and it opens the market page of the
		// pro package.
		Robolectric.buildActivity(GotoProActivity.class, goPro).setup();
		assertEquals("market://details?id=tk.ixvelin.cleancachepro", shadowOf(app).getNextStartedActivity().getDataString());
		// The preference at index 2 opens ViewMoreActivity, which opens the market home page.
		activity.getPreferenceScreen().getPreference(2).performClick(activity.getPreferenceScreen());
		Robolectric.buildActivity(ViewMoreActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("http://market.android.com/", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		SettingActivity.setAppTurboEnabled(app, true);
		activity = settings();
		assertNotNull(activity.findPreference("setting_app_of_the_day"));
		assertNull(activity.findPreference("setting_goto_pro"));
	}

	@Test
	public void theOngoingNotificationOpensTheCleaner() throws Exception {
		// The show-notification preference is turned on first. The posted notification id 0 must
		// be ongoing, and its content intent must open the cleaner.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_show_notification", true).commit();
		AppUtils.showCleanerNotification(app);
		Notification notification = notifications().getNotification(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		notification.contentIntent.send();
		assertEquals(CleanerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AppUtils.cancelCleanerNotification(app);
	}

	@Test
	public void theCacheReminderNotifiesAndItsScreenOpensClosesOrTurnsItOff() throws Exception {
		// Maps holds 30 MB, and 900 of 1000 blocks (90%) are free. The reminder still comes,
		// because the cache is over 10 KB.
		Phone.install("com.example.maps", "Maps", 30 << 20);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 900, 900);
		// The alarm receiver starts ClearService, which is then run from the captured intent.
		new AlarmReceive().onReceive(app, new Intent("AlarmThresholdClean"));
		runService(shadowOf(app).getNextStartedService());
		Phone.settle(10000, () -> !jobRunning());
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("Tap to clear 30.0 MB of app cache.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// About 2 seconds after the job, the process asks to exit, which exits() intercepts.
		assertTrue(exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))));

		notification.contentIntent.send();
		Intent proxy = shadowOf(app).getNextStartedActivity();
		NotificationProxyActivity activity = Robolectric.buildActivity(NotificationProxyActivity.class, proxy).setup().get();
		// The don't-remind checkbox toggles the threshold alarm: checked cancels it and unchecked
		// schedules it again.
		CheckBox dontRemind = activity.findViewById(R.id.save_checkbox);
		dontRemind.performClick();
		assertNull(alarm("AlarmThresholdClean"));
		dontRemind.performClick();
		assertNotNull(alarm("AlarmThresholdClean"));
		// The positive button opens the cleaner and finishes; the negative button only finishes.
		activity.findViewById(R.id.positive_button).performClick();
		assertEquals(CleanerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A fresh screen is built from the same proxy intent to try the negative button.
		activity = Robolectric.buildActivity(NotificationProxyActivity.class, proxy).setup().get();
		activity.findViewById(R.id.negative_button).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theReminderNotifiesForMoreThan10KbOrUnder30PercentFree() {
		// The service is created without a start command, so showCacheNotification can be called
		// directly.
		ClearService service = Robolectric.buildService(ClearService.class).create().get();
		// 300 of 1000 blocks free is 30%. Here 10240 bytes (exactly 10 KB) posts nothing and 10241
		// posts one notification.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 300);
		service.showCacheNotification(10240);
		assertEquals(0, notifications().size());
		service.showCacheNotification(10241);
		assertEquals(1, notifications().size());
		// 299 free is 29.9%, below 30%, so even 0 bytes of cache posts a notification; cancelAll
		// first resets the count to zero.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 299, 299);
		app.getSystemService(NotificationManager.class).cancelAll();
		service.showCacheNotification(0);
		assertEquals(1, notifications().size());
	}
}
